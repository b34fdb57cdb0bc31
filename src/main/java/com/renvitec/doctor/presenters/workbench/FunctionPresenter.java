/*
 * Talks to the workbench endpoints. loadHomeData fills the header through the
 * WorkbenchActionListener. checkFunction answers a single gate check through a callback supplied
 * with each call, not through the listener. Both judge success only by whether a body came back,
 * not by the result code.
 */
package com.renvitec.doctor.presenters.workbench;

import com.renvitec.doctor.framework.ResponseCallback;
import com.renvitec.doctor.models.entity.CertificationInfo;
import com.renvitec.doctor.models.entity.HomeData;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.views.workbench.WorkbenchActionListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the workbench's header data and checks whether the doctor may use a function.
 */
public class FunctionPresenter {

    private final WorkbenchActionListener listener;

    public FunctionPresenter(WorkbenchActionListener listener) {
        this.listener = listener;
    }

    public void loadHomeData() {
        NetRequest.request("/workbench/home_data", new NetCallback<HomeData>() {
            @Override
            public void onResult(ApiResponse<HomeData> response) {
                // A body that comes with any code counts as data; only a missing body goes to
                // showError.
                if (response.info != null) {
                    listener.showHomeData(response.info);
                } else {
                    listener.showError(response.message);
                }
            }
        });
    }

    /**
     * The answer carries the doctor's certification status and the function's open flag; the
     * server's word on them is passed on as errorMsg.
     */
    public void checkFunction(int code, final ResponseCallback<CertificationInfo> callback) {
        Map<String, String> params = new HashMap<>();
        // The function code is sent as text, so 5 becomes "5".
        params.put("code", String.valueOf(code));
        NetRequest.request("/workbench/check_function", params, new NetCallback<CertificationInfo>() {
            @Override
            public void onResult(ApiResponse<CertificationInfo> response) {
                if (response.info != null) {
                    // onSuccess receives the raw resultCode, so the callback must check it and the
                    // certification fields itself. errorMsg comes from the body's message, not
                    // from the response's message.
                    callback.onSuccess(response.resultCode, response.info.message, response.info);
                } else {
                    callback.onFailure(response.resultCode, response.message);
                }
            }
        });
    }
}
