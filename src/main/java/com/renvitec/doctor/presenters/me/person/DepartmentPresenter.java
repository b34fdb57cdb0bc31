package com.renvitec.doctor.presenters.me.person;

import com.google.gson.JsonObject;
import com.renvitec.doctor.framework.LoadingCallback;
import com.renvitec.doctor.framework.LoadingToastHost;
import com.renvitec.doctor.models.entity.DoctorInfo;
import com.renvitec.doctor.models.entity.EvaluationPage;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.utils.PhotoFileUtils;
import com.renvitec.doctor.views.account.register.EidtNameActivity;
import com.renvitec.doctor.views.account.register.SelectOccupationActivity;
import com.renvitec.doctor.views.me.person.EditInfoCallback;
import com.renvitec.doctor.views.me.person.EvaluationView;
import com.renvitec.doctor.views.me.person.PersonInfoView;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The doctor's profile: loading it, changing its fields and avatar, and the patients'
 * evaluations. Each call reports to the screen it was made for (the view given to the
 * constructor).
 */
public class DepartmentPresenter {
    private final LoadingToastHost view;

    public DepartmentPresenter(LoadingToastHost view) {
        this.view = view;
    }

    /**
     * Loads the profile into the PersonInfoView.
     */
    public void loadPersonInfo() {
        view.showLoading();
        NetRequest.get("/me/doctor_info", new NetCallback<DoctorInfo>() {
            @Override
            public void onResult(ApiResponse<DoctorInfo> response) {
                view.hideLoading();
                if (response.info == null) {
                    view.showToast(RxViewInterface.ToastType.ERROR, response.message);
                }
                ((PersonInfoView) view).showInfo(response.info);
            }
        });
    }

    /**
     * Saves the name; the EidtNameActivity then stores it locally.
     */
    public void updateName(String name, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("content", name);
        update(params, new Runnable() {
            @Override
            public void run() {
                ((EidtNameActivity) view).updateLocalName();
            }
        });
    }

    /**
     * Saves the specialty (flag 2) or the introduction (flag 3) for the EditInfoCallback.
     */
    public void updateInfo(String text, int flag) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(flag));
        params.put("content", text);
        update(params, new Runnable() {
            @Override
            public void run() {
                ((EditInfoCallback) view).onSaveSuccess();
            }
        });
    }

    /**
     * Saves the job title (jobLevel of the category jobType) picked in SelectOccupationActivity;
     * a non-empty organization or department code is saved with it.
     */
    public void submitJob(String jobLevel, String organizationCode, String departmentCode, String jobType, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("jobLevel", jobLevel);
        params.put("jobType", jobType);
        params.put("organizationCode", organizationCode);
        params.put("departmentCode", departmentCode);
        update(params, new Runnable() {
            @Override
            public void run() {
                ((SelectOccupationActivity) view).onJobSaved();
            }
        });
    }

    /**
     * Sends the new avatar; the PersonInfoView then shows it.
     */
    public void uploadPhoto(File photo) {
        view.showLoading();
        PhotoFileUtils.upload("/me/upload_avatar", new HashMap<String, String>(), photo, new LoadingCallback<JsonObject>(view) {
            @Override
            protected void onSuccess(JsonObject info) {
                ((PersonInfoView) view).showPhoto();
            }
        });
    }

    /**
     * Loads a page of evaluations into the EvaluationView: page 1 replaces the list, later pages
     * are added to it.
     */
    public void loadEvaluations(final int page, int size) {
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(page));
        params.put("pageSize", String.valueOf(size));
        NetRequest.get("/me/evaluations", params, new NetCallback<EvaluationPage>() {
            @Override
            public void onResult(ApiResponse<EvaluationPage> response) {
                if (response.info == null) {
                    view.showToast(RxViewInterface.ToastType.ERROR, response.message);
                }
                if (page == 1) {
                    ((EvaluationView) view).showData(response.info);
                } else if (response.info != null) {
                    ((EvaluationView) view).appendData(response.info);
                }
            }
        });
    }

    private void update(Map<String, String> params, final Runnable onSaved) {
        view.showLoading();
        NetRequest.request("/me/update_info", params, new LoadingCallback<Object>(view) {
            @Override
            protected void onSuccess(Object info) {
                onSaved.run();
            }
        });
    }
}
