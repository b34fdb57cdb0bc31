package com.renvitec.doctor.views.wemay.message;

import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.models.entity.MessageListResponse2;

import java.util.List;

/**
 * The message centre: one row per message type.
 */
public interface WemayMessageView extends RxViewInterface {

    void showMessages(List<MessageListResponse2.MessageItem> items);
}
