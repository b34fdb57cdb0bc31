package com.renvitec.doctor.views.wemay.audio;

import com.renvitec.doctor.framework.LoadingToastHost;

/**
 * The recording screen, as AudioUploader reports to it.
 */
public interface AudioRecordCallback extends LoadingToastHost {
    void onRecordFinished(boolean success);
}
