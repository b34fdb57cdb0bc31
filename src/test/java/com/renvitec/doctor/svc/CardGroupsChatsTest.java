/*
 * Tests screens reached by a signed-in doctor: the visiting card, the paged group list with a
 * group's chat and the service settings, and the service conversations with their tabs and guide
 * pages. Each screen is started from stub.host through the app's own entry point. It is then built
 * by opened from the intent it produced. Checks on server data wait on the main looper.
 */
package com.renvitec.doctor.svc;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.me.card.VisitingCardActivity;
import com.renvitec.doctor.views.me.sevice.GroupListActivity;
import com.renvitec.doctor.views.me.sevice.ServiceConversationActivity;
import com.renvitec.doctor.views.me.sevice.ServiceSettingActivity;
import com.renvitec.doctor.wiget.TopNavigation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.layout;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.tapRow;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardGroupsChatsTest {
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();

    @Test
    public void visitingCardWithItsOfficeAndTheHintOnTheFirstVisitOnly() {
        // The boolean decides the hint. After false the hint is VISIBLE, and after true (below) it
        // is GONE.
        AppNavigator.openVisitingCard(stub.host, false);
        VisitingCardActivity screen = opened(stub.host, VisitingCardActivity.class);
        // Waits for the name, since the card's data comes from the server. The office and the
        // second name are then asserted on the same layout.
        waitFor(() -> text(screen, "李明") != null);
        assertNotNull(text(screen, "心血管内科"));
        assertNotNull(text(screen, "张华"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_hint).getVisibility());

        AppNavigator.openVisitingCard(stub.host, true);
        assertEquals(View.GONE, opened(stub.host, VisitingCardActivity.class).findViewById(R.id.text_hint).getVisibility());
    }

    @Test
    public void groupsPageOpenTheirChatAndTheSettings() {
        GroupListActivity.start(stub.host);
        GroupListActivity screen = opened(stub.host, GroupListActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The first answer fills 11 rows. Tapping the last laid-out row then grows the list to 12
        // and shows one more group.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // The 8000 px layout lays out every row, so the last child is the list's final row and not
        // just the last one that fits on screen.
        layout(screen);
        tapRow(list, list.getChildAt(list.getChildCount() - 1));
        waitFor(() -> list.getAdapter().getItemCount() == 12 && text(screen, "家属交流群") != null);

        tapRow(screen, "高血压患者群");
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertNotNull(chat);
        // The chat is started straight from the group screen. It is identified by the group id
        // inside the intent's URI.
        assertTrue(chat.toUri(0).contains("g2001"));

        TopNavigation navigation = screen.findViewById(R.id.topNavigation);
        // Triggers the first menu item of the top navigation as if tapped. The settings it opens
        // must carry inquiryType 4; a missing extra reads as 0 and fails.
        navigation.getMenu().performIdentifierAction(navigation.getMenu().getItem(0).getItemId(), 0);
        assertEquals(4, opened(screen, ServiceSettingActivity.class).getIntent().getIntExtra("inquiryType", 0));
    }

    @Test
    public void serviceChatsShowTheirEmptyStatesAndGuidePages() {
        // The screen is started only once the consult_explain URL is known from the fetched config
        // values.
        ConfigManager.fetchValues();
        waitFor(() -> ConfigManager.getUrl("consult_explain") != null);
        ServiceConversationActivity.start(stub.host);
        ServiceConversationActivity screen = opened(stub.host, ServiceConversationActivity.class);
        waitFor(() -> text(screen, "如何通过咨询服务赚钱") != null);
        assertNotNull(text(screen, "暂无消息"));
        text(screen, "如何通过咨询服务赚钱").performClick();
        // The guide text opens a page whose URI contains consult.html.
        assertTrue(shadowOf(screen).getNextStartedActivity().toUri(0).contains("consult.html"));

        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // The second tab is checked by its title. Selecting it must load that tab's own guide
        // text.
        assertEquals("医聊圈", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        waitFor(() -> text(screen, "查看医聊圈操作指南") != null);
    }
}
