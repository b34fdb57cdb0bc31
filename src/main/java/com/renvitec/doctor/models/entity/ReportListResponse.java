package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * The latest fetal-heart reports sent to the doctor.
 */
public class ReportListResponse {
    public List<ReportSummary> list;

    public static class ReportSummary {
        public String mid;
        public String sendTime;
        public int score;
        public String name;
        public int age;
        public String expectedDate;
        public String phone;
        /**
         * The score's items as JSON, read as {@link ScoringDetails}.
         */
        public String scoringDetails;
    }
}
