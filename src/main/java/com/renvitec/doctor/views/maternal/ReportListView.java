package com.renvitec.doctor.views.maternal;

import com.renvitec.doctor.models.entity.ReportListResponse;

import java.util.List;

/**
 * Shows the latest reports sent to the doctor.
 */
public interface ReportListView {
    void showReports(List<ReportListResponse.ReportSummary> items);
}
