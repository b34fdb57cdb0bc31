/*
 * Fetches one patient's detail, including one page of health records, in a single GET and hands it
 * to the PatientInfoView.
 */
package com.renvitec.doctor.presenters.wemay.patient;

import android.support.v4.util.ArrayMap;

import com.renvitec.doctor.models.entity.PatientDetail;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.views.wemay.patient.PatientInfoView;

import java.util.Map;

/**
 * Loads a patient's profile, tags, remark and one page of health records.
 */
public class PatientInfoPresenter implements PatientInfoPresenterContract {
    private final PatientInfoView view;

    public PatientInfoPresenter(PatientInfoView view) {
        this.view = view;
    }

    @Override
    public void loadPatientInfo(String groupId, String userId, String page) {
        Map<String, String> params = new ArrayMap<>();
        params.put("groupId", groupId);
        // The patient's id is sent under the weimaihao key. groupId and pageNum are sent exactly
        // as given, with no check.
        params.put("weimaihao", userId);
        params.put("pageNum", page);
        NetRequest.get("/patient_user/detail", params, new NetCallback<PatientDetail>() {
            @Override
            public void onResult(ApiResponse<PatientDetail> response) {
                // Only a 200 reply passes its body on; any other code gives onPatientInfoLoaded
                // null.
                view.onPatientInfoLoaded(response.resultCode == 200 ? response.info : null);
            }
        });
    }
}
