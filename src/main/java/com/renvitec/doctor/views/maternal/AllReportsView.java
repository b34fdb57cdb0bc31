package com.renvitec.doctor.views.maternal;

import com.renvitec.doctor.models.entity.report.ReportPage;

import java.util.List;

/**
 * Shows a list of reports page by page.
 */
public interface AllReportsView {
    /**
     * @param success whether the page came back
     * @param hasMore whether later pages exist
     * @param total   the number of reports in all pages
     * @param reports the reports of this page, null when it did not come back
     */
    void onReportsLoaded(boolean success, boolean hasMore, int total, List<ReportPage.ReportItem> reports);
}
