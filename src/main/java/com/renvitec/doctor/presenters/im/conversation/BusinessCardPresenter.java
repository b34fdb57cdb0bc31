/*
 * Wraps the consult order requests for a chat with one patient, with every answer going to the
 * ConversationView. loadOrder fetches the order and updates the view, and the service bar appears
 * only when the order's status is "1". The reply and send calls report their own results.
 * startFreeConsult opens a new order, and on success it calls loadOrder again with display set, so
 * the view picks up the new order.
 */
package com.renvitec.doctor.presenters.im.conversation;

import android.support.v4.util.ArrayMap;

import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.framework.LoadingCallback;
import com.renvitec.doctor.models.entity.ConsultOrder;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.views.wemay.conversations.ConversationView;

import java.util.Map;

/**
 * The consult order behind a private chat with a patient.
 */
public class BusinessCardPresenter {
    private final ConversationView view;

    public BusinessCardPresenter(ConversationView view) {
        this.view = view;
    }

    /**
     * Loads the patient's order; display: show the loading state meanwhile.
     */
    public void loadOrder(String targetId, final boolean display) {
        // The same display flag controls both showing and hiding the loading state, so a silent
        // reload never touches it.
        if (display) {
            view.setLoadingVisible(true);
        }
        Map<String, String> params = new ArrayMap<>();
        params.put("patientId", targetId);
        NetRequest.get("/im/consult_order", params, new NetCallback<ConsultOrder>() {
            @Override
            public void onResult(ApiResponse<ConsultOrder> response) {
                if (display) {
                    view.setLoadingVisible(false);
                }
                // A non-200 code, or a 200 code without an order, is shown as an error. In that
                // case the view's current order and service bar stay as they were.
                if (response.resultCode != 200 || response.info == null) {
                    view.showToast(RxViewInterface.ToastType.ERROR, response.message);
                    return;
                }
                view.setOrder(response.info);
                // Any status other than the string "1", including null, hides the service bar.
                view.showServiceBar("1".equals(response.info.status));
            }
        });
    }

    /**
     * Marks the order replied (the doctor's first reply).
     */
    public void markReplied(String orderNo) {
        Map<String, String> params = new ArrayMap<>();
        params.put("dingdanhao", orderNo);
        NetRequest.request("/im/consult_order/reply", params, new NetCallback<Object>() {
            @Override
            public void onResult(ApiResponse<Object> response) {
                // The view only learns whether the code was 200. The server's message is not
                // passed on.
                view.onReplyResult(response.resultCode == 200);
            }
        });
    }

    /**
     * Sends the order's card to the patient.
     */
    public void sendConsultOrder(String orderNo, String targetId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("dingdanhao", orderNo);
        params.put("patientId", targetId);
        NetRequest.request("/im/consult_order/send", params, new NetCallback<Object>() {
            @Override
            public void onResult(ApiResponse<Object> response) {
                // Success is silent, and only a failure shows a toast.
                if (response.resultCode != 200) {
                    view.showToast(RxViewInterface.ToastType.ERROR, response.message);
                }
            }
        });
    }

    /**
     * Opens a new order of this service type with the patient, then reloads it.
     */
    public void startFreeConsult(String userCode, final String targetId, String serviceType) {
        Map<String, String> params = new ArrayMap<>();
        params.put("userCode", userCode);
        params.put("patientId", targetId);
        params.put("serviceType", serviceType);
        // Loading is shown before the request. LoadingCallback is built with this view and
        // receives the result.
        view.showLoading();
        NetRequest.request("/im/free_consult", params, new LoadingCallback<Object>(view) {
            @Override
            protected void onSuccess(Object info) {
                // The reload uses display set to true, so loading shows again while the new order
                // is fetched.
                loadOrder(targetId, true);
            }
        });
    }
}
