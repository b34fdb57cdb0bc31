package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * One paid question with its answer, as the doctor sees it.
 */
public class QuestionDetailResponse {
    public QuestionDetailVo doctorQuestionDetailVo;

    public static class QuestionDetailVo {
        public String state;
        public String price;
        public String content;
        public List<String> pritureIndexs;
        public String doctorImage;
        public String doctorName;
        public String title;
        public String departmentName;
        public String organizationName;
        public String answerContent;
        /**
         * Minutes left to answer while the question is frozen for this doctor.
         */
        public int freezeTime;
    }
}
