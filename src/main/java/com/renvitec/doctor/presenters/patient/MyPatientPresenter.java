/*
 * Requests one page of the doctor's patients and passes it to the PatientsView. The first page
 * goes to a different view method than later pages, so the view can either replace its list or
 * extend it.
 */
package com.renvitec.doctor.presenters.patient;

import android.support.v4.util.ArrayMap;

import com.renvitec.doctor.models.entity.PatientPage;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.views.social.patients.PatientsView;

import java.util.Map;

/**
 * Loads the doctor's patients page by page.
 */
public class MyPatientPresenter {
    private final PatientsView view;

    public MyPatientPresenter(PatientsView view) {
        this.view = view;
    }

    /**
     * Page 1 goes to onPatientsLoaded, later pages to onMorePatientsLoaded.
     */
    public void loadPatients(final int page, int pageSize) {
        Map<String, String> params = new ArrayMap<>();
        params.put("pageNum", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        NetRequest.get("/patient_user/patients", params, new NetCallback<PatientPage>() {
            @Override
            public void onResult(ApiResponse<PatientPage> response) {
                // Success needs both a 200 code and a body. Page 1 then gets the page or null.
                // Later pages always get the raw info plus a failure flag: a 500 reply that still
                // has a body reaches onMorePatientsLoaded with that body and true.
                boolean ok = response.resultCode == 200 && response.info != null;
                if (page == 1) {
                    view.onPatientsLoaded(ok ? response.info : null);
                } else {
                    view.onMorePatientsLoaded(response.info, !ok);
                }
            }
        });
    }
}
