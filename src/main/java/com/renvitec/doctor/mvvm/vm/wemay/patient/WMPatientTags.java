/*
 * Loads a patient's tags and saves the chosen ones, both against the same /patient_user/tag path.
 * Reading uses a GET with the weimaihao as a parameter; writing uses a POST with a TagSaveRequest
 * body. Each result is forwarded unchanged to its own LiveData for the screen to observe.
 */
package com.renvitec.doctor.mvvm.vm.wemay.patient;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.renvitec.doctor.models.entity.PatientDetail;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.mvvm.vm.bean.PatientTagsResponse;
import com.renvitec.doctor.mvvm.vm.bean.TagSaveRequest;

import java.util.List;
import java.util.Map;

public class WMPatientTags extends AndroidViewModel {

    private MutableLiveData<ApiResponse<PatientTagsResponse>> tags;
    private MutableLiveData<ApiResponse<Object>> saveResult;

    public WMPatientTags(@NonNull Application application) {
        super(application);
    }

    /**
     * Unlike the other getters, this one also starts a request. The same LiveData is returned on
     * every call, and each call's reply overwrites the previous value.
     */
    public MutableLiveData<ApiResponse<PatientTagsResponse>> loadTags(String weimaihao) {

        if (tags == null) {
            tags = new MutableLiveData<>();
        }

        Map<String, String> params = new ArrayMap<>();
        params.put("weimaihao", weimaihao);
        NetRequest.getWithParams("/patient_user/tag", params, new NetCallback<PatientTagsResponse>() {
            @Override
            public void onResult(ApiResponse<PatientTagsResponse> response) {

                tags.setValue(response);
            }
        });
        return tags;
    }

    public MutableLiveData<ApiResponse<Object>> getSaveResult() {
        if (saveResult == null) {
            saveResult = new MutableLiveData<>();
        }
        return saveResult;
    }

    /**
     * saveResult is written in the callback, so getSaveResult must have been called before the
     * reply arrives.
     */
    public void saveTags(String weimaihao, List<PatientDetail.PatientTag> checkList) {
        NetRequest.post("/patient_user/tag", new TagSaveRequest(weimaihao, checkList), new NetCallback<Object>() {
            @Override
            public void onResult(ApiResponse<Object> response) {
                saveResult.setValue(response);
            }
        });
    }
}
