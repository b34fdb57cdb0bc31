/*
 * End-to-end Robolectric tests of the paid-question list and a question's detail screen, run
 * signed in against the stub server rule. detail starts AnswerDetailActivity and waits until its
 * scroll view appears, which marks the question as loaded. grab presses the grab button and waits
 * for the editor. The tests cover paging and labels in the list, grabbing, writing and submitting,
 * leaving with a draft, and a refusal from the server. The last test edits the stub server's data
 * in place, so the later request sees the changed record.
 */
package com.renvitec.doctor.work;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.comment.widget.flow.FlowLayout;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.answer.AnswerDetailActivity;
import com.renvitec.doctor.views.answer.AnswerListActivity;
import com.renvitec.doctor.views.answer.AnswerNotifySettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.find;
import static com.renvitec.doctor.testing.TestKit.lastToast;
import static com.renvitec.doctor.testing.TestKit.layout;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.started;
import static com.renvitec.doctor.testing.TestKit.tap;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paid-question list and a question's detail, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerTest {
    /**
     * A new rule per test provides the host activity, the server and its JSON data.
     */
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();

    @Test
    public void listPagesToTheLastStylesRowsAndOpensQuestions() {
        AnswerListActivity.start(stub.host);
        AnswerListActivity list = opened(stub.host, AnswerListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // ten questions and the load-more footer
        waitFor(() -> rows.getAdapter().getItemCount() == 11);
        // One row for each of the four status labels must appear on the first page.
        assertNotNull(text(list, "被抢答"));
        assertNotNull(text(list, "已解答"));
        assertNotNull(text(list, "已关闭"));
        assertNotNull(text(list, "解答中"));

        // The last child is the load-more footer; clicking it fetches the next page, and the count
        // goes from 11 to 13.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 13);
        layout(list);
        // Once the last page is in, the footer's content is hidden.
        assertEquals(View.GONE, rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.layout_content).getVisibility());

        tap(list, "房颤患者能喝咖啡吗？");
        // 3002 is the id the stub data gives to the tapped question.
        assertEquals(3002, started(list, AnswerDetailActivity.class).getLongExtra("questionId", 0));
        Menu menu = ((Toolbar) list.findViewById(R.id.tool_bar)).getMenu();
        // The toolbar's first menu item opens the notify-settings screen.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        opened(list, AnswerNotifySettingActivity.class);
    }

    private AnswerDetailActivity detail(long questionId) {
        AnswerDetailActivity.start(stub.host, questionId, 111);
        AnswerDetailActivity screen = opened(stub.host, AnswerDetailActivity.class);
        waitFor(() -> screen.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static void grab(AnswerDetailActivity screen) {
        TextView button = screen.findViewById(R.id.buttonNext);
        // This label shows that the question is still open for grabbing; a later test relies on
        // the same label to prove a question was released.
        assertEquals("立即抢答", button.getText().toString());
        button.performClick();
        waitFor(() -> screen.findViewById(R.id.layout_edit).getVisibility() == View.VISIBLE);
    }

    @Test
    public void grabWriteAndSubmitAnAnswer() {
        AnswerDetailActivity screen = detail(3012);
        // Question 3012 carries one image in its flow layout.
        assertEquals(1, ((FlowLayout) screen.findViewById(R.id.layout_imgs)).getChildCount());
        grab(screen);

        // the one-time hint, then the minutes left, counting down
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_yes).performClick();
        // Confirming the one-time hint stores DIALOG_ANSWER_HINT = 1 in the "config" preferences.
        assertEquals(1, screen.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("DIALOG_ANSWER_HINT", 0));
        TextView hint = screen.findViewById(R.id.text_view_top_hint);
        assertTrue(hint.getText().toString().contains("15分钟"));
        // Idling 61 seconds moves the countdown from 15 to 14 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(hint.getText().toString().contains("14分钟"));

        // at least 20 characters once trimmed
        EditText edit = screen.findViewById(R.id.edit_text);
        TextView submit = screen.findViewById(R.id.text_conform);
        // Once trimmed this is 19 characters, one short of the 20 needed, so submit stays
        // disabled.
        edit.setText("  一二三四五六七八九十一二三四五六七八九  ");
        assertFalse(submit.isEnabled());
        // Exactly 20 characters, the smallest length that enables submit.
        String answer = "一二三四五六七八九十一二三四五六七八九十";
        edit.setText(answer);
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The answer section appears only after the submit round trip ends.
        waitFor(() -> screen.findViewById(R.id.layout_answer).getVisibility() == View.VISIBLE);
        assertEquals(answer, ((TextView) screen.findViewById(R.id.text_answer)).getText().toString());

        // shown again on a new load
        AnswerDetailActivity again = detail(3012);
        // Loading the question again shows the saved answer and hides the editor.
        assertEquals(answer, ((TextView) again.findViewById(R.id.text_answer)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.layout_edit).getVisibility());
    }

    @Test
    public void leavingTheEditorKeepsTheDraftAndReleasesTheQuestion() {
        AnswerDetailActivity screen = detail(3011);
        grab(screen);
        ((EditText) screen.findViewById(R.id.edit_text)).setText("先做动态心电图");
        // Back during editing asks for confirmation; pressing 确定 finishes the screen.
        screen.onBackPressed();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitFor(screen::isFinishing);

        // released: open again for grabbing, and the draft comes back in the editor once
        AnswerDetailActivity again = detail(3011);
        // The question can be grabbed again, and the draft comes back into the editor.
        grab(again);
        assertEquals("先做动态心电图", ((EditText) again.findViewById(R.id.edit_text)).getText().toString());
        AnswerDetailActivity third = detail(3011);
        // A third load shows an empty editor, so the draft comes back only once.
        assertEquals("", ((EditText) third.findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void refusedAnswerShowsTheServerMessage() {
        AnswerDetailActivity screen = detail(3006);
        grab(screen);
        // the answering time runs out while the doctor types
        for (JsonElement e : stub.server.data.getAsJsonArray("workQuestions")) {
            if (e.getAsJsonObject().get("questionId").getAsLong() == 3006) {
                // Sets frozenUntil on question 3006's record in the stub server's data.
                e.getAsJsonObject().addProperty("frozenUntil", 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        ((EditText) screen.findViewById(R.id.edit_text)).setText("窦性心动过缓在运动员中常见，无症状一般无需处理。");
        screen.findViewById(R.id.text_conform).performClick();
        // The refusal message is shown as a toast.
        waitFor(() -> "答题时间已过，请重新抢答".equals(lastToast()));
    }
}
