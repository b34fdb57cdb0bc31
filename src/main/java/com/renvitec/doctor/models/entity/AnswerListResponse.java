package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * One page of paid questions.
 */
public class AnswerListResponse {
    public List<AnswerItem> doctorAnswerVos;
    public boolean isMore;

    public static class AnswerItem {
        public long questionId;
        public String content;
        public String askTime;
        public String price;
        /**
         * 1 open, 2 answered by another doctor, 3 answered, 4 closed, 5 being answered by another
         * doctor, 6 being answered by this doctor.
         */
        public String state;
    }
}
