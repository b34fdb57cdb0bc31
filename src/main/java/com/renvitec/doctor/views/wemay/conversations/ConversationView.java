package com.renvitec.doctor.views.wemay.conversations;

import com.renvitec.doctor.framework.LoadingToastHost;
import com.renvitec.doctor.models.entity.ConsultOrder;

/**
 * The private chat, as BusinessCardPresenter reports to it.
 */
public interface ConversationView extends LoadingToastHost {
    void setLoadingVisible(boolean show);

    /**
     * show: the input bar (the order is in service); otherwise the service button replaces it.
     */
    void showServiceBar(boolean show);

    void setOrder(ConsultOrder consultOrder);

    void onReplyResult(boolean result);
}
