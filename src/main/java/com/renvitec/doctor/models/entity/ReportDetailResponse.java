package com.renvitec.doctor.models.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One fetal-heart report: the patient, the score, the doctors' advice and the recording's files.
 */
public class ReportDetailResponse {
    /**
     * The cells of the score table, row by row, seven to a row.
     */
    public ArrayList<String> tableList;
    /**
     * The advice this doctor sends back, filled in and passed to submitAdvice.
     */
    public ReportAdvice advice;
    public DetailsResult detailsResult;

    public static class ReportAdvice {
        public String mid;
        public AdviceReport report;

        public static class AdviceReport {
            public String desc;
        }
    }

    public static class DetailsResult {
        public ReportData data;
    }

    public static class ReportData {
        public int score;
        public String uploaddate;
        public String name;
        public int age;
        public String expectedDate;
        public String phone;
        public String medicalhistory;
        public String scoringDetails;
        public String wavpath;
        public String fhrpath;
        public String uid;
        public List<ReportDescItem> desc;
    }

    public static class ReportDescItem {
        public String advice;
        public String doctor;
    }
}
