/*
 * Fetches one page of a group's sound list through NetRequest.request. It answers through
 * onSoundListLoaded on success and on failure alike, so the TodayDoctorView always gets a result
 * to show or clear.
 */
package com.renvitec.doctor.presenters.wemay.sound;

import android.support.v4.util.ArrayMap;

import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.models.entity.SoundPageBean;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.views.wemay.group.today_doctor.TodayDoctorView;

import java.util.Map;

/**
 * page and pageSize arrive as strings and are sent unchanged as pageNum and pageSize.
 */
public class TodayDoctorPresenter implements TodayDoctorPresenterContract {
    private final TodayDoctorView view;

    public TodayDoctorPresenter(TodayDoctorView view) {
        this.view = view;
    }

    @Override
    public void loadSoundList(String groupId, String page, String pageSize) {
        Map<String, String> params = new ArrayMap<>();
        params.put("groupId", groupId);
        params.put("pageNum", page);
        params.put("pageSize", pageSize);
        NetRequest.request("/doctor_sound/sound_list", params, new NetCallback<SoundPageBean>() {
            @Override
            public void onResult(ApiResponse<SoundPageBean> response) {
                // A non-200 code shows the server's message and still calls onSoundListLoaded with
                // null. A 200 reply passes its body on, and that body may itself be null.
                if (response.resultCode != 200) {
                    view.showToast(RxViewInterface.ToastType.ERROR, response.message);
                    view.onSoundListLoaded(null);
                    return;
                }
                view.onSoundListLoaded(response.info);
            }
        });
    }
}
