/*
 * Serves two screens of the message centre: the list of types with their unread counts, and the
 * paged messages of one type. Each constructor sets only the view for one of these. A presenter
 * built with a WemayMessageView should therefore only call loadMessageTypes, and one built with a
 * MessageListView only loadMessages. Both requests go through NetRequest.get and answer on the
 * view the presenter was built with.
 */
package com.renvitec.doctor.presenters.wemay.message;

import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.models.entity.MessageListResponse;
import com.renvitec.doctor.models.entity.MessageTypesResponse;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.views.wemay.message.WemayMessageView;
import com.renvitec.doctor.views.wemay.message.typemessage.MessageListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the message centre: the message types with their unread counts, and the messages of a
 * type page by page.
 */
public class MessageListPresenter {
    /**
     * Set only by the WemayMessageView constructor; listView stays null in that case, and the
     * reverse holds for the other constructor.
     */
    private WemayMessageView messageView;
    private MessageListView listView;

    public MessageListPresenter(WemayMessageView view) {
        messageView = view;
    }

    public MessageListPresenter(MessageListView view) {
        listView = view;
    }

    public void loadMessageTypes() {
        NetRequest.get("/message/message_types", new NetCallback<MessageTypesResponse>() {
            @Override
            public void onResult(ApiResponse<MessageTypesResponse> response) {
                if (response.resultCode == 200 && response.info != null) {
                    messageView.showMessages(response.info.messageTypes);
                } else {
                    messageView.showToast(RxViewInterface.ToastType.ERROR, response.message);
                }
            }
        });
    }

    /**
     * Page 1 goes to showList, later pages to appendList; a failed load passes null after a toast.
     */
    public void loadMessages(String type, final int page, int size) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("pageNum", String.valueOf(page));
        params.put("pageSize", String.valueOf(size));
        NetRequest.get("/message/messages", params, new NetCallback<MessageListResponse>() {
            @Override
            public void onResult(ApiResponse<MessageListResponse> response) {
                // A body that comes with a non-200 code is dropped here, so it counts as a failure
                // just like a missing body.
                MessageListResponse info = response.resultCode == 200 ? response.info : null;
                if (info == null) {
                    listView.showToast(RxViewInterface.ToastType.ERROR, response.message);
                }
                // The page number is captured from the call. A slow reply for page 1 therefore
                // still goes to showList, even if a later page was requested in the meantime.
                if (page == 1) {
                    listView.showList(info);
                } else {
                    listView.appendList(info);
                }
            }
        });
    }
}
