/*
 * Fetches the task list from "/score/tasks" and publishes the response through one lazily created
 * LiveData. getTasks must be called before loadTasks, because the network callback writes straight
 * into the tasks field.
 */
package com.renvitec.doctor.mvvm.vm.service;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.mvvm.vm.model.BeansInfo;

public class VMGetBeans extends AndroidViewModel {
    /**
     * Created on the first getTasks call; holds the latest response, success or failure, exactly
     * as the callback delivers it.
     */
    private MutableLiveData<ApiResponse<BeansInfo>> tasks;
    public VMGetBeans(@NonNull Application application) {
        super(application);
    }
    public  MutableLiveData<ApiResponse<BeansInfo>>  getTasks() {
        if (tasks == null) {
            tasks = new MutableLiveData<>();
        }
        return tasks;
    }

    public void loadTasks() {

        NetRequest.get("/score/tasks", new NetCallback<BeansInfo>() {

            @Override
            public void onResult(ApiResponse<BeansInfo> response) {
                tasks.setValue(response);
            }

        });
    }
}
