package com.renvitec.doctor.presenters.account;

import com.google.gson.JsonObject;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.LoadingCallback;
import com.renvitec.doctor.framework.LoadingToastHost;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.utils.PhotoFileUtils;
import com.renvitec.doctor.views.account.register.DepartmentView;
import com.renvitec.doctor.views.account.register.RegisterView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The doctor's account: real-name verification, the job title tree and logging out. Each call
 * reports to the screen it was made for (the view given to the constructor).
 */
public class AuthenticationPresenter {
    private final LoadingToastHost view;

    public AuthenticationPresenter(LoadingToastHost view) {
        this.view = view;
    }

    /**
     * Sends the ID number and the ID photo for review; the RegisterView hears when they are
     * accepted.
     */
    public void submitAuthentication(String idCard, File photo) {
        view.showLoading();
        Map<String, String> fields = new HashMap<>();
        fields.put("idCard", idCard);
        PhotoFileUtils.upload("/users/verification", fields, photo, new LoadingCallback<JsonObject>(view) {
            @Override
            protected void onSuccess(JsonObject info) {
                ((RegisterView) view).onVerified();
            }
        });
    }

    /**
     * Loads the job categories and titles into the DepartmentView.
     */
    public void loadJobTree() {
        view.showLoading();
        NetRequest.get("/users/job_tree", new LoadingCallback<JsonObject>(view, true) {
            @Override
            protected void onSuccess(JsonObject info) {
                ((DepartmentView) view).onJobTreeLoaded(info);
            }
        });
    }

    /**
     * Ends the session on the server, then signs out here and goes back to login.
     */
    public void logout() {
        view.showLoading();
        NetRequest.request("/users/logout", new NetCallback<Object>() {
            @Override
            public void onResult(ApiResponse<Object> response) {
                view.hideLoading();
                BaseApplication.logout();
            }
        });
    }
}
