/*
 * Runs a one-to-one chat screen. It is opened with a data URI whose query holds targetId and
 * title, and whose last path segment names the conversation type. On create it sets up the
 * navigation bar and installs two global RongIM listeners, one for sent messages and one for
 * conversation behaviour. It then asks BusinessCardPresenter to load the consult order for the
 * target and registers a receiver for "close_conversation". The presenter answers through
 * setOrder, showServiceBar and onReplyResult. The embedded SingletonChatFragment calls back into
 * sendConsultOrder and startFreeConsult, and both need the order to have been set first.
 */
package com.renvitec.doctor.views.wemay.conversations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.db.entity.ChatUserInfo;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.BaseFragmentActivity;
import com.renvitec.doctor.models.entity.ConsultOrder;
import com.renvitec.doctor.presenters.im.conversation.BusinessCardPresenter;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.third.im.NewsMessage;
import com.renvitec.doctor.views.wemay.conversations.conversation.SingletonChatFragment;
import com.renvitec.doctor.views.wemay.patient.PatientInfoActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RichContentMessage;

import java.util.Locale;

public class ConversationActivity extends BaseFragmentActivity implements ConversationView {

    private TopNavigation navigation;
    private TextView timeView;

    private SingletonChatFragment chatFragment;
    private String title;
    private String targetId;
    private Conversation.ConversationType conversationType;
    /**
     * Stays null until the presenter calls setOrder; showServiceBar, onReplyResult,
     * sendConsultOrder and startFreeConsult all read it without a null check.
     */
    public ConsultOrder order;

    /**
     * Built in the field initializer with this activity as its view, so it exists before onCreate
     * runs.
     */
    private BusinessCardPresenter presenter = new BusinessCardPresenter(this);
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a matching "close_conversation" broadcast reloads the order, and then without
            // display; broadcasts for other patients, or without "patient_user_id", are ignored.
            if ("close_conversation".equals(intent.getAction()) && chatFragment != null) {
                if (!TextUtils.isEmpty(targetId) && targetId.equals(intent.getStringExtra("patient_user_id"))) {
                    loadOrder(false);
                }
            }
        }
    };
    /**
     * Cleared in onSent just before markReplied and set again in onReplyResult, so while one mark
     * request is pending, later sent messages do not start another.
     */
    private boolean canSendReply = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        parseIntent();
        initViews();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // The launching intent must carry a data URI; without one, getData() returns null and this
        // line throws.
        targetId = intent.getData().getQueryParameter("targetId");
        title = intent.getData().getQueryParameter("title");
        // The last path segment is upper-cased to match the enum constant names, e.g. "private"
        // becomes PRIVATE, whatever the device language; any other segment makes valueOf throw.
        conversationType = Conversation.ConversationType.valueOf(
                intent.getData().getLastPathSegment().toUpperCase(Locale.ROOT));
    }

    private void initViews() {
        navigation = (TopNavigation) findViewById(R.id.navigation);
        navigation.setTitle(title);
        navigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        navigation.inflateMenu(R.menu.im_private_menu);
        navigation.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The click is reported handled even when targetId is empty and nothing opens.
                if (!TextUtils.isEmpty(targetId))
                    PatientInfoActivity.start(ConversationActivity.this, targetId, "");
                return true;
            }
        });
        chatFragment = (SingletonChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The send listener is set on the shared RongIM instance, so it replaces any listener set
        // before; onDestroy clears it again.
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                // Returns the message unchanged, so every send goes ahead as composed.
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                // Example: an order with dingdanhao set and huifubz "0". The first send that
                // succeeds (error code null) calls markReplied once. Later sends skip the call
                // until onReplyResult runs, and once it flips huifubz to "1" they skip it for
                // good.
                if (sentMessageErrorCode == null
                        && order != null && canSendReply
                        && !TextUtils.isEmpty(order.dingdanhao)
                        && TextUtils.equals("0", order.huifubz)
                        && presenter != null) {
                    canSendReply = false;
                    presenter.markReplied(order.dingdanhao);// 回复后更改状态
                }
                return false;
            }
        });
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, final UserInfo userInfo) {
                // Virtual users and service or self users return false and are left to the SDK.
                // Otherwise, only a context that implements RxViewInterface is handled: type "3"
                // opens patient info, types "1" and "2" do nothing, and any other type shows an
                // outdated-version warning. All of these return true.
                if (!TextUtils.isEmpty(userInfo.getUserId())) {
                    if (ImHelper.getVirtualUser(userInfo.getUserId())!=null) return false;
                    if (ImHelper.getServiceOrSelfUser(userInfo.getUserId())!=null) return false;

                    if (context instanceof RxViewInterface) {
                        final ChatUserInfo chatUser = ImHelper.getChatUserInfo((RxViewInterface)context, userInfo.getUserId());
                        if (chatUser==null) return false;
                        switch (chatUser.userType) {
                            case "1":
                            case "2":
                                break;
                            case "3":
                                // 打开患者信息页
                                PatientInfoActivity.start(context, chatUser.userId, "");
                                break;
                            default:
                                showToast(RxViewInterface.ToastType.WARNING, "当前版本过低,不支持该操作");
                                break;
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                // Clicks on NewsMessage and RichContentMessage return true; all other message
                // types return false.
                if (message.getContent() instanceof NewsMessage) return true;
                if (message.getContent() instanceof RichContentMessage) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                // Every link click returns true.
                return true;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
        timeView = (TextView) findViewById(R.id.text_view_time);
        // The first load asks the presenter to display its result; later reloads from the close
        // broadcast pass false.
        loadOrder(true);
        IntentFilter filter = new IntentFilter("close_conversation");
        registerReceiver(closeReceiver, filter);
    }

    public void loadOrder(boolean display) {
        presenter.loadOrder(targetId, display);
    }

    @Override
    protected String getPageName() {
        return "会话页面";
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of initViews, so the receiver is active exactly
        // while the activity lives.
        unregisterReceiver(closeReceiver);
        // Both listeners are global to the IM SDK and capture this activity; cleared so that a
        // send in another chat does not mark this order replied.
        RongIM.setConversationBehaviorListener(null);
        RongContext.getInstance().setOnSendMessageListener(null);
        super.onDestroy();
    }

    /**
     * Left empty: this screen shows no loading indicator for presenter calls.
     */
    @Override
    public void setLoadingVisible(boolean show) {
    }

    @Override
    public void showServiceBar(boolean show) {
        // Needs both chatFragment, looked up in initViews, and order to be set before the
        // presenter calls this.
        chatFragment.updateServiceBar(show, order.serviceType);
    }

    @Override
    public void setOrder(ConsultOrder consultOrder) {
        order = consultOrder;
    }

    @Override
    public void onReplyResult(boolean result) {
        // The flag is restored on both success and failure. Only success sets huifubz to "1"
        // locally, so onSent stops matching "0" and no further mark requests are sent.
        canSendReply = true;
        if (result) {
            order.huifubz = "1"; // 标签本地状态修改
        }
    }

    public void sendConsultOrder() {
        presenter.sendConsultOrder(order.dingdanhao, targetId);
    }

    public void startFreeConsult() {
        presenter.startFreeConsult(BaseApplication.getUserCode(), targetId, order.serviceType);
    }

    public void setTopTitle(String title) {
        if (navigation != null)
            navigation.setTitle(title);
    }

    public void setTimeText(String time) {
        boolean empty = TextUtils.isEmpty(time);
        // A null or empty time clears the text and removes the view from layout with GONE, rather
        // than leaving an empty gap.
        timeView.setText(empty?"":time);
        timeView.setVisibility(empty?View.GONE:View.VISIBLE);
    }
}
