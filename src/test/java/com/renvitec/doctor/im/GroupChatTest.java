/*
 * Exercises group chat against the signed-in stub server. It covers opening a group from the list
 * or through ImHelper, and the member count in the title. It also checks news codes that become
 * cards, the once-a-day reward for speaking, long-press reply, copy and delete, the members page,
 * and the draggable floating view. Text is typed into the chat input and sent with its send
 * toggle. The newest row of the message list shows what went out. Incoming messages are put
 * straight into the IM client, and the stub server's data and routes are read or replaced to check
 * and steer the app's requests.
 */
package com.renvitec.doctor.im;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvitec.doctor.R;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.third.im.NewsMessage;
import com.renvitec.doctor.third.im.ReplyMessage;
import com.renvitec.doctor.views.me.sevice.GroupListActivity;
import com.renvitec.doctor.views.wemay.group.GroupAllMemberActivity;
import com.renvitec.doctor.views.wemay.group.GroupChatActivity;
import com.renvitec.doctor.views.wemay.group.GroupMemberActivity;
import com.renvitec.doctor.views.wemay.group.widgets.DragView;
import com.renvitec.doctor.views.wemay.patient.PatientInfoActivity;
import com.renvitec.doctor.wiget.TopNavigation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.idle;
import static com.renvitec.doctor.testing.TestKit.lastToast;
import static com.renvitec.doctor.testing.TestKit.layout;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.tapRow;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();

    /**
     * Waits for the title with its member count, so callers can rely on the member list having
     * loaded.
     */
    private GroupChatActivity openGroup(String groupId, String name, String title) {
        ImHelper.startGroupChat(stub.host, groupId, name);
        GroupChatActivity chat = opened(stub.host, GroupChatActivity.class);
        waitFor(() -> text(chat, title) != null);
        return chat;
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText(text);
        chat.findViewById(R.id.rc_send_toggle).performClick();
    }

    /**
     * Content of the newest list row, or null when the list is empty, so an instanceof check on it
     * just fails until a message arrives.
     */
    private static MessageContent last(Activity chat) {
        ListView list = chat.findViewById(R.id.rc_list);
        int count = list.getAdapter().getCount();
        return count == 0 ? null : ((UIMessage) list.getAdapter().getItem(count - 1)).getContent();
    }

    /**
     * The day the stub server last granted the first task's reward; it is compared with
     * LocalDate.now().toString(), so it must be stored as yyyy-MM-dd.
     */
    private String rewardDay() {
        JsonObject task = stub.server.data.getAsJsonObject("svcBeans").getAsJsonArray("tasks").get(0).getAsJsonObject();
        return task.get("doneDay").getAsString();
    }

    @Test
    public void groupFromTheListShowsItsMembersAndSendsANewsCodeAsACard() {
        GroupListActivity.start(stub.host);
        GroupListActivity groups = opened(stub.host, GroupListActivity.class);
        waitFor(() -> text(groups, "高血压患者群") != null);
        tapRow(groups, "高血压患者群");
        GroupChatActivity chat = opened(groups, GroupChatActivity.class);
        // the first 16 members are asked for
        waitFor(() -> text(chat, "高血压患者群 (16)") != null);
        // Member user types are known only once the member list loads, which the title wait above
        // ensures.
        assertEquals("3", ImHelper.getChatUserInfo(chat, "p1001").userType);
        assertEquals("2", ImHelper.getChatUserInfo(chat, "a2001").userType);

        // The full-width colon is accepted and the code is written in a normalised form, as the
        // card's template string XWZX:101 shows.
        send(chat, "XWZX：101");
        waitFor(() -> last(chat) instanceof NewsMessage);
        NewsMessage card = (NewsMessage) last(chat);
        assertEquals("高血压患者的日常管理要点", card.getTitle());
        assertEquals("XWZX:101", card.getTemplateString());
        assertTrue(card.getSenateModelString().contains("高血压患者的日常管理要点"));
        // the day's reward for speaking in the group
        waitFor(() -> LocalDate.now().toString().equals(rewardDay()));

        // A malformed code is refused locally with a toast and nothing is sent, so the newest row
        // is still the card.
        send(chat, "hd:abc");
        assertEquals("该消息无效", lastToast());
        assertTrue(last(chat) instanceof NewsMessage);
    }

    @Test
    public void everyListedGroupOpensWithItsMemberCount() {
        // For each listed group the expected count is its member count capped at 16, since only
        // the first 16 are fetched. A group with no member entry expects 0.
        for (JsonElement e : stub.server.data.getAsJsonArray("svcGroups")) {
            String id = e.getAsJsonObject().get("groupId").getAsString();
            String name = e.getAsJsonObject().get("groupName").getAsString();
            JsonArray members = stub.server.data.getAsJsonObject("imGroupMembers").getAsJsonArray(id);
            // Each chat is finished before the next one opens, so only one is ever open.
            openGroup(id, name, name + " (" + Math.min(16, members == null ? 0 : members.size()) + ")").finish();
        }
    }

    @Test
    public void newsCodesOfEachKindAndTheirErrors() {
        GroupChatActivity chat = openGroup("g2002", "糖尿病患者群", "糖尿病患者群 (3)");
        // hd and JBHT are further code kinds; each becomes a card titled from the server's record.
        send(chat, "hd:5");
        waitFor(() -> last(chat) instanceof NewsMessage && "冬季心血管义诊活动".equals(((NewsMessage) last(chat)).getTitle()));
        send(chat, "JBHT：12");
        waitFor(() -> "话题：妊娠期糖尿病怎么吃".equals(((NewsMessage) last(chat)).getTitle()));

        // An empty id and an id with a second colon are both refused locally with the same toast,
        // with no request sent.
        send(chat, "xwzx:");
        assertEquals("该消息无效", lastToast());
        send(chat, "hd:1:2");
        assertEquals("该消息无效", lastToast());
        // A well-formed code whose id the server lacks fails only after the request answers, so
        // the toast is awaited rather than read at once.
        send(chat, "xwzx:999");
        waitFor(() -> "该资讯不存在".equals(lastToast()));
        // other text goes out as it is
        send(chat, "xwzx 101");
        assertEquals("xwzx 101", ((TextMessage) last(chat)).getContent());
    }

    /** Lets a request's answer come back and be handled. */
    private static void answered() {
        // The real sleep lets the stub server's answer arrive on its own thread; idle then handles
        // it on the main thread.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(0);
    }

    @Test
    public void rewardIsAskedForUntilItIsGivenOnceADay() {
        AtomicInteger asked = new AtomicInteger();
        // The first reward request fails with a 500 and later ones grant 5 points, so the test
        // sees whether a failure makes the app ask again.
        stub.server.route("/score/group_chat_integral", request -> {
            if (asked.incrementAndGet() == 1) {
                throw new server.StubServer.ApiError(500, "稍后再试");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("added", true);
            answer.addProperty("score", 5);
            return answer;
        });
        GroupChatActivity chat = openGroup("g2002", "糖尿病患者群", "糖尿病患者群 (3)");
        send(chat, "大家好");
        waitFor(() -> asked.get() == 1);
        // The failed answer is handled before the next send, so no day has been stored yet.
        answered();
        // not given: the next message asks again
        send(chat, "今天降温注意保暖");
        SharedPreferences config = chat.getSharedPreferences("config", Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        // A granted reward stores today as an int of the form yyyyMMdd under
        // INTEGRAL_GROUP_CHAT_TIME.
        waitFor(() -> config.getInt("INTEGRAL_GROUP_CHAT_TIME", 0) == Integer.parseInt(today));
        // With today stored, this third message must not ask again, so the count stays at two.
        send(chat, "按时服药");
        answered();
        assertEquals(2, asked.get());
    }

    @Test
    public void longPressRepliesCopiesAndDeletes() {
        GroupChatActivity chat = openGroup("g2002", "糖尿病患者群", "糖尿病患者群 (3)");
        // The incoming message is put straight into the IM client's store, from a member the group
        // already knows.
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.GROUP, "g2002", "p1001",
                TextMessage.obtain("血糖多少算正常？"), null);
        View question = text(chat, "血糖多少算正常？");
        question.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the long-press menu is reply; it shows the reply bar naming the quoted sender.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(100);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_reply).getVisibility());
        assertEquals("王芳", text(chat, "王芳").getText().toString());

        // Sending while the reply bar shows yields a ReplyMessage carrying the quoted sender and
        // text, and hides the bar.
        send(chat, "空腹3.9到6.1");
        ReplyMessage reply = (ReplyMessage) last(chat);
        assertEquals("王芳", reply.getTargetName());
        assertEquals("血糖多少算正常？", reply.getTargetContent());
        assertEquals("空腹3.9到6.1", reply.getReplyMessage());
        assertEquals(View.GONE, chat.findViewById(R.id.layout_reply).getVisibility());

        text(chat, "血糖多少算正常？").performLongClick();
        // Item 1 copies the message text to the clipboard.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("血糖多少算正常？", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        text(chat, "血糖多少算正常？").performLongClick();
        // Item 2 deletes the message, so its text is no longer found on screen.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(null, text(chat, "血糖多少算正常？"));
    }

    @Test
    public void replyToASenderNotYetKnownNamesThemByTheirId() {
        GroupChatActivity chat = openGroup("g2002", "糖尿病患者群", "糖尿病患者群 (3)");
        // p9009 is not among the group's members, so the reply bar shows the bare id as the name.
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.GROUP, "g2002", "p9009",
                TextMessage.obtain("几点开始讲座？"), null);
        text(chat, "几点开始讲座？").performLongClick();
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(100);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_reply).getVisibility());
        assertEquals("p9009", ((android.widget.TextView) chat.findViewById(R.id.tv_reply_name)).getText().toString());
    }

    @Test
    public void membersPageShowsFifteenOpensPatientsAllMembersAndKeepsTheSwitch() {
        GroupChatActivity chat = openGroup("g2001", "高血压患者群", "高血压患者群 (16)");
        ((TopNavigation) chat.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.item_group_setting, 0);
        GroupMemberActivity members = opened(chat, GroupMemberActivity.class);
        RecyclerView grid = members.findViewById(R.id.recycler_view);
        // The title shows at least 16 members, but the grid holds 15 entries plus a link to view
        // all.
        assertEquals(15, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, members.findViewById(R.id.text_view_all_patient).getVisibility());

        // Layout gives the grid child views to click; child 2 is expected to open p1001.
        layout(members);
        grid.getChildAt(2).performClick();
        PatientInfoActivity patient = opened(members, PatientInfoActivity.class);
        assertEquals("p1001", patient.getIntent().getStringExtra("userId"));
        assertEquals("g2001", patient.getIntent().getStringExtra("groupId"));

        Switch notify = members.findViewById(R.id.switch_message);
        assertTrue(notify.isChecked());
        // Turning the switch off is checked through the IM client's notification status for this
        // group, which should then be do-not-disturb.
        notify.setChecked(false);
        RongIMClient.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, "g2001",
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, status);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });

        members.findViewById(R.id.text_view_all_patient).performClick();
        GroupAllMemberActivity all = opened(members, GroupAllMemberActivity.class);
        ListView list = all.findViewById(R.id.list_view);
        // Waits for the full list to load from the server rather than the 15 shown on the members
        // page.
        waitFor(() -> list.getAdapter().getCount() == 17);
        assertFalse(list.getAdapter().isEmpty());
    }

    @Test
    public void floatingViewSnapsToTheNearerSide() {
        GroupChatActivity chat = openGroup("g2002", "糖尿病患者群", "糖尿病患者群 (3)");
        DragView drag = chat.findViewById(R.id.drag_view);
        // The drag view needs a size and position before it can be drawn and dragged.
        layout(chat);
        drag.draw(new Canvas(Bitmap.createBitmap(drag.getWidth(), drag.getHeight(), Bitmap.Config.ARGB_8888)));
        int parentWidth = ((View) drag.getParent()).getWidth();
        // its centre dragged to just left of the middle
        int dx = parentWidth / 2 - drag.getWidth() / 2 - 20 - drag.getLeft();
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the view. The move and up carry later event times than the
        // down, with the looper idled in between.
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(200);
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, 5 + dx, 5, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, 5 + dx, 5, 0));
        // After release the view settles on the nearer side; its centre is left of the middle, so
        // it ends at left 0.
        idle(1000);
        assertEquals(0, drag.getLeft());
    }
}
