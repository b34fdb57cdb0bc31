package com.renvitec.doctor.views.wemay.message.typemessage;

import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.models.entity.MessageListResponse;

/**
 * A paged list of the messages of one type. A failed load arrives as null.
 */
public interface MessageListView extends RxViewInterface {

    /** The first page. */
    void showList(MessageListResponse response);

    /** A later page. */
    void appendList(MessageListResponse response);
}
