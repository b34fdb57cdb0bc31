/*
 * Covers the home screen's message tab and chat users. HomeActivity is built straight onto page
 * index 1, the conversation list. Any messages are put into the IM client before it is built. One
 * test checks that the system conversation stays first, and that tapping a private one opens it
 * and clears its unread count. Another checks that a saved chat user's extras survive a Parcel. A
 * third checks that the empty-state button's text and target follow the user's certification
 * status.
 */
package com.renvitec.doctor.im;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.models.entity.LoginUserInfo;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.third.im_core.WeiMaiUserInfo;
import com.renvitec.doctor.views.account.register.AuthenticationActivity;
import com.renvitec.doctor.views.home.HomeActivity;
import com.renvitec.doctor.views.me.person.PersonInfomationActivity;
import com.renvitec.doctor.views.social.patients.AllPatientsActivity;
import com.renvitec.doctor.views.wemay.conversations.ConversationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.idle;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.started;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    private HomeActivity openMessageTab() {
        // key_page_index 1 makes the home screen open on the message tab.
        return Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("key_page_index", 1)).setup().get();
    }

    @Test
    public void systemConversationStaysOnTopAndATapOpensTheChat() {
        stub.signIn();
        RongIMClient im = RongIMClient.getInstance();
        im.insertIncomingMessage(Conversation.ConversationType.SYSTEM, "system000004", "system000004",
                TextMessage.obtain("认证已通过"), null);
        im.insertIncomingMessage(Conversation.ConversationType.PRIVATE, "p1003", "p1003",
                TextMessage.obtain("医生您好"), null);
        HomeActivity home = openMessageTab();
        ListView list = home.findViewById(R.id.rc_list);
        ConversationListAdapter adapter = (ConversationListAdapter) list.getAdapter();
        // The list fills after the tab opens, so its count is awaited before rows are read.
        waitFor(() -> adapter.getCount() >= 2);

        // the newer private chat would come first; the system conversation is pinned above it
        assertEquals("system000004", adapter.getItem(0).getConversationTargetId());
        assertEquals("p1003", adapter.getItem(1).getConversationTargetId());
        assertEquals(1, adapter.getItem(1).getUnReadMessageCount());

        // Position 1 is the private chat row; no row view is needed to fire the click.
        list.performItemClick(null, 1, 1);
        ConversationActivity chat = opened(home, ConversationActivity.class);
        assertEquals("p1003", chat.getIntent().getData().getQueryParameter("targetId"));
        // Opening the chat clears its unread count, and the list row follows down to 0.
        waitFor(() -> adapter.getItem(1).getUnReadMessageCount() == 0);
    }

    @Test
    public void chatUsersKeepTheirExtrasThroughAParcel() {
        stub.signIn();
        ImHelper.saveChatUser("wm1003", "3", "p1003", "王芳", null);
        Parcel parcel = Parcel.obtain();
        // Writing the stored user and reading it back checks the weimaihao extra is part of its
        // parcel form.
        parcel.writeParcelable(RongUserInfoManager.getInstance().getUserInfo("p1003"), 0);
        // Rewinds to 0 so the value just written is read back.
        parcel.setDataPosition(0);
        // The test's class loader is given so the WeiMaiUserInfo class can be found while reading.
        WeiMaiUserInfo user = parcel.readParcelable(getClass().getClassLoader());
        assertEquals("wm1003", user.getExtras().get("weimaihao"));
    }

    @Test
    public void emptyStateButtonFollowsTheCertification() {
        LoginUserInfo user = stub.signIn();
        HomeActivity home = openMessageTab();
        ViewPager pager = home.findViewById(R.id.view_pager);
        Button button = home.findViewById(R.id.rc_empty_tv_1);
        // With the user as signed in, the button leads to the patient list.
        assertEquals("随访", button.getText().toString());
        button.performClick();
        started(home, AllPatientsActivity.class);

        // texts are worked out again each time the tab is shown
        Object[][] states = {{"1", "完善个人信息", PersonInfomationActivity.class}, {"0", "前去认证", AuthenticationActivity.class}};
        for (Object[] state : states) {
            user.certStatus = (String) state[0];
            BaseApplication.setUserInfo(user);
            // Leaving and returning to page 1 makes the tab work out its text again from the
            // updated user.
            pager.setCurrentItem(0);
            pager.setCurrentItem(1);
            assertEquals(state[1], button.getText().toString());
            idle(600);
            button.performClick();
            started(home, (Class<?>) state[2]);
        }
    }
}
