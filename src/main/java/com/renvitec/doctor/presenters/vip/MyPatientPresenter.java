/*
 * Fetches the VIP patients in one request and hands their list to the VipPatientView.
 */
package com.renvitec.doctor.presenters.vip;

import com.renvitec.doctor.models.entity.PatientListData;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.views.social.vip.VipPatientView;

/**
 * Loads the doctor's VIP patients.
 */
public class MyPatientPresenter {
    private final VipPatientView view;

    public MyPatientPresenter(VipPatientView view) {
        this.view = view;
    }

    public void loadPatients() {
        NetRequest.get("/patient_user/vip_patients", new NetCallback<PatientListData>() {
            @Override
            public void onResult(ApiResponse<PatientListData> response) {
                // showPatients gets null whenever the code is not 200 or the body is missing, so
                // the view must read null as a failed load.
                view.showPatients(response.resultCode == 200 && response.info != null ? response.info.list : null);
            }
        });
    }
}
