/*
 * Tests one-to-one patient chats against the signed-in stub server, whose imOrders data holds a
 * consult order per patient. A chat is opened through ImHelper or the patient profile and is ready
 * once its order has loaded. Sending text marks the order as replied to, and the service bar can
 * start a free follow-up. A close_conversation broadcast makes the chat read its order again.
 * Other tests build ConversationActivity from a conversation URI and check that a customMessage
 * extra goes to the customer-service conversation just once, even after the chat fragment's view
 * is rebuilt. One also opens a chat under a Turkish default locale.
 */
package com.renvitec.doctor.im;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;

import com.renvitec.doctor.AppConfig;
import com.renvitec.doctor.R;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.views.wemay.conversations.ConversationActivity;
import com.renvitec.doctor.views.wemay.conversations.conversation.SingletonChatFragment;
import com.renvitec.doctor.views.wemay.patient.PatientInfoActivity;
import com.renvitec.doctor.wiget.TopNavigation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.find;
import static com.renvitec.doctor.testing.TestKit.idle;
import static com.renvitec.doctor.testing.TestKit.layout;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();

    /**
     * Ready once order is non-null, which happens when the chat's order request has answered.
     */
    private ConversationActivity chatWith(String patientId, String name) {
        ImHelper.startChat(stub.host, patientId, name);
        ConversationActivity chat = opened(stub.host, ConversationActivity.class);
        waitFor(() -> chat.order != null);
        return chat;
    }

    private static void send(ConversationActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText(text);
        chat.findViewById(R.id.rc_send_toggle).performClick();
    }

    /**
     * Reads one field of the order the stub server keeps for a patient, to see what the app's
     * requests changed there.
     */
    private static String orderField(StubServerRule stub, String patientId, String field) {
        return stub.server.data.getAsJsonObject("imOrders").getAsJsonObject(patientId).get(field).getAsString();
    }

    @Test
    public void chatFromThePatientProfileLoadsTheOrderAndTheFirstReplyMarksIt() {
        PatientInfoActivity.start(stub.host, "p1001", "");
        PatientInfoActivity profile = opened(stub.host, PatientInfoActivity.class);
        waitFor(() -> text(profile, "孕中期，糖尿病") != null);
        // buttonNext on the profile opens the chat with this patient.
        profile.findViewById(R.id.buttonNext).performClick();
        ConversationActivity chat = opened(profile, ConversationActivity.class);
        waitFor(() -> chat.order != null);
        // The input extension shows for this order; the broadcast test below shows it hiding once
        // the order's status is 0.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rc_extension).getVisibility());

        send(chat, "您好，我是李医生");
        // huifubz turns to 1 both in the chat's order and in the server data after the first
        // reply.
        waitFor(() -> "1".equals(chat.order.huifubz));
        assertEquals("1", orderField(stub, "p1001", "huifubz"));
        ListView list = chat.findViewById(R.id.rc_list);
        UIMessage last = (UIMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertEquals("您好，我是李医生", ((TextMessage) last.getContent()).getContent());
        // The newest row is the text just sent, shown as outgoing.
        assertEquals(Message.MessageDirection.SEND, last.getMessageDirection());

        ((TopNavigation) chat.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.item_patient_info, 0);
        assertEquals("p1001", opened(chat, PatientInfoActivity.class).getIntent().getStringExtra("userId"));
    }

    @Test
    public void firstReplyMarksTheOrderOnlyOnce() {
        AtomicInteger marks = new AtomicInteger();
        // The reply-marking route is replaced by one that only counts its calls.
        stub.server.route("/im/consult_order/reply", request -> {
            marks.incrementAndGet();
            return null;
        });
        ConversationActivity chat = chatWith("p1001", "王芳");
        send(chat, "第一条");
        send(chat, "第二条");
        waitFor(() -> "1".equals(chat.order.huifubz));
        // Two sends came before the mark was seen and a third after; the route must still have
        // been called only once.
        send(chat, "第三条");
        idle(100);
        assertEquals(1, marks.get());
    }

    @Test
    public void serviceBarOpensAFreeFollowUp() {
        ConversationActivity chat = chatWith("p1002", "刘静");
        // p1002's order does not show the input until a follow-up is started.
        assertEquals(View.GONE, chat.findViewById(R.id.rc_extension).getVisibility());

        text(chat, "随访").performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming starts the follow-up: the chat's order status becomes 1, and the server
        // records service type 0 with huifubz still 0.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1".equals(chat.order.status));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rc_extension).getVisibility());
        assertEquals("0", orderField(stub, "p1002", "serviceType"));
        assertEquals("0", orderField(stub, "p1002", "huifubz"));
    }

    @Test
    public void patientPortraitOpensTheProfileAndTheCloseBroadcastReloadsTheOrder() {
        ConversationActivity chat = chatWith("p1001", "王芳");
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "p1001", "p1001",
                TextMessage.obtain("医生，我想咨询一下"), null);
        layout(chat);
        // The text's parent is the message row, whose rc_left view is the sender's portrait.
        View row = (View) text(chat, "医生，我想咨询一下").getParent();
        row.findViewById(R.id.rc_left).performClick();
        assertEquals("p1001", opened(chat, PatientInfoActivity.class).getIntent().getStringExtra("userId"));

        // the consult ends on the server; the broadcast makes the chat read the order again
        stub.server.data.getAsJsonObject("imOrders").getAsJsonObject("p1001").addProperty("status", "0");
        chat.sendBroadcast(new Intent("close_conversation").putExtra("patient_user_id", "p1001"));
        waitFor(() -> chat.findViewById(R.id.rc_extension).getVisibility() == View.GONE);
        // A closed order hides the input and shows the contact prompt instead.
        assertNotNull(text(chat, "联系TA"));
    }

    @Test
    public void customerServiceMessageOfTheExtraIsSentOnce() {
        // Counted first so only messages this test adds are compared.
        int before = customerServiceMessages().size();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.renvitec.doctor/conversation/private?targetId=p1001&title=王芳"))
                .putExtra("customMessage", "订单号 D2026121501 需要帮助");
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        // Pausing and resuming goes through resume again; the message must not be sent a second
        // time.
        controller.pause().resume();
        List<Message> sent = customerServiceMessages();
        assertEquals(before + 1, sent.size());
        assertEquals("订单号 D2026121501 需要帮助", ((TextMessage) sent.get(0).getContent()).getContent());
    }

    @Test
    public void chatOpensOnATurkishDevice() {
        Locale device = Locale.getDefault();
        // The default locale is swapped and put back in finally, so later tests in the same JVM
        // keep the device's.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ConversationActivity chat = chatWith("p1001", "王芳");
            assertEquals(View.VISIBLE, chat.findViewById(R.id.rc_extension).getVisibility());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void aRebuiltChatViewGetsTheServiceButtonAndDoesNotSendTheMessageAgain() {
        int before = customerServiceMessages().size();
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.renvitec.doctor/conversation/private?targetId=p1001&title=王芳"))).setup();
        ConversationActivity chat = controller.get();
        // The extra is added after setup, so only later lifecycle steps can see it.
        chat.getIntent().putExtra("customMessage", "订单号 D2026121502 需要帮助");
        // a chat whose host rebuilds its view while it lives, as a back stack does
        SingletonChatFragment fragment = new SingletonChatFragment();
        FragmentManager fragments = chat.getSupportFragmentManager();
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.updateServiceBar(false, "0");
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        fragment.updateServiceBar(false, "0");
        controller.pause().resume();
        // find searches the rebuilt view for the follow-up button.
        assertNotNull(find(fragment.getView(), "随访"));
        // One customer-service message in all, despite the extra, the view rebuild and the resume.
        assertEquals(before + 1, customerServiceMessages().size());
    }

    /**
     * Reads up to 100 messages of the customer-service conversation, starting from the newest
     * (-1), into a list the callback fills.
     */
    private static List<Message> customerServiceMessages() {
        List<Message> result = new ArrayList<>();
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.CUSTOMER_SERVICE, AppConfig.IM_SERVICE_ID,
                -1, 100, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        result.addAll(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        return result;
    }
}
