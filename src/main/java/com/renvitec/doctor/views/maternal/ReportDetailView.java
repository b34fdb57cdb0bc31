package com.renvitec.doctor.views.maternal;

import com.renvitec.doctor.framework.LoadingToastHost;
import com.renvitec.doctor.models.entity.ReportDetailResponse;

import java.io.File;

/**
 * Shows one report and plays its recording.
 */
public interface ReportDetailView extends LoadingToastHost {
    void showDetail(ReportDetailResponse data);

    /**
     * The recording's sound file and data file are on this device.
     */
    void onFhrFilesReady(File wavPath, File fhrPath);

    /**
     * The download state of the recording: 1 loading, 2 ready, -1 failed.
     */
    void onStateChanged(int state);

    /**
     * The advice was saved: the report is loaded again.
     */
    void reloadDetail();
}
