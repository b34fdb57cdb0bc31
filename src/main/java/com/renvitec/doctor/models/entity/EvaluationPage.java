package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * One page of the patients' evaluations of the doctor.
 */
public class EvaluationPage {
    public int currentPage;
    public int totalPage;
    /**
     * All evaluations, not only this page's.
     */
    public int commentsNum;
    public List<EvaluationComment> patientComments;

    public static class EvaluationComment {
        /**
         * Stars given, as a number ("4").
         */
        public String star;
        public String commentDate;
        public String commentContent;
        public String phone;
        /**
         * Tags joined by ",".
         */
        public String commentTag;
    }
}
