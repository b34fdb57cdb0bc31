package com.renvitec.doctor.presenters.me.beans;

import com.google.gson.JsonObject;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.framework.LoadingToastHost;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;

/**
 * Beans (微豆) requests made outside the beans screen.
 */
public class BeansPresenter {

    /**
     * The group chat passes null: each request reports to the host it is given.
     */
    public BeansPresenter(LoadingToastHost view) {
    }

    /**
     * Asks for the daily reward for speaking in a group chat. The server gives it once a day: the
     * first request of a day is reported as SUCCESS, later ones as WARNING, a failed request as
     * ERROR with the server's message.
     */
    public void addGroupChatIntegral(final LoadingToastHost host) {
        NetRequest.post("/score/group_chat_integral", new JsonObject(), new NetCallback<JsonObject>() {
            @Override
            public void onResult(ApiResponse<JsonObject> response) {
                if (response.resultCode != 200 || response.info == null) {
                    host.showToast(RxViewInterface.ToastType.ERROR, response.message);
                } else if (response.info.get("added").getAsBoolean()) {
                    host.showToast(RxViewInterface.ToastType.SUCCESS, "群聊发言奖励 +" + response.info.get("score").getAsInt() + " 微豆");
                } else {
                    host.showToast(RxViewInterface.ToastType.WARNING, "今日群聊发言奖励已领取");
                }
            }
        });
    }
}
