package com.renvitec.doctor.views.wemay.message;

import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.models.entity.MessageTypesResponse;

import java.util.List;

/**
 * The message centre: one row per message type.
 */
public interface WemayMessageView extends RxViewInterface {

    void showMessages(List<MessageTypesResponse.MessageItem> items);
}
