package com.renvitec.doctor.models.entity.report;

import java.util.List;

/**
 * One page of a patient's fetal-heart reports of one status.
 */
public class ReportPage {
    public int currentPage;
    public int totalPage;
    public int total;
    public boolean isMore;
    public List<ReportItem> list;

    public static class ReportItem {
        public String mid;
        /**
         * The patient's name.
         */
        public String tname;
        public String udate;
        public String advice;
        public int score;
        /**
         * Length of the recording in seconds.
         */
        public int tlong;
    }
}
