/*
 * Robolectric tests of the patient profile and of the screens it opens: the remark editor, the tag
 * editor, and the assessment form. profile opens a patient's profile and waits for its joined tag
 * text. stored returns the stub server's live record for a patient id, so a test can check what a
 * save wrote or change what the next request returns. Each editor is built by Robolectric from the
 * intent the profile started. Its result intent is then handed back with receiveResult, which runs
 * the profile's result handling.
 */
package com.renvitec.doctor.pat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.comment.widget.flow.patient.AllTagLayout;
import com.renvitec.doctor.mvvm.comment.widget.flow.patient.EditTagLayout;
import com.renvitec.doctor.mvvm.v.wemay.patient.ACEditPatientRemark;
import com.renvitec.doctor.mvvm.v.wemay.patient.ACEditPatientTags;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.me.setting.CommentWebActivity;
import com.renvitec.doctor.views.wemay.patient.AddAssessmentActivity;
import com.renvitec.doctor.views.wemay.patient.PatientInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.find;
import static com.renvitec.doctor.testing.TestKit.lastToast;
import static com.renvitec.doctor.testing.TestKit.layout;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.row;
import static com.renvitec.doctor.testing.TestKit.started;
import static com.renvitec.doctor.testing.TestKit.tap;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class PatientProfileTest {
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();

    /**
     * The tag text serves as the sign that the profile request has returned and been bound; the
     * remark and record text are checked only after it.
     */
    private PatientInfoActivity profile(String weimaihao, String tags) {
        PatientInfoActivity.start(stub.host, weimaihao, "");
        PatientInfoActivity screen = opened(stub.host, PatientInfoActivity.class);
        waitFor(() -> text(screen, tags) != null);
        return screen;
    }

    /**
     * A linear scan of the patPatients fixture by weimaihao. It returns the live object, so any
     * change made to it shows up in later stub responses. An id that is not found throws
     * AssertionError with that id as the message.
     */
    private JsonObject stored(String weimaihao) {
        for (com.google.gson.JsonElement e : stub.server.data.getAsJsonArray("patPatients")) {
            if (e.getAsJsonObject().get("weimaihao").getAsString().equals(weimaihao)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(weimaihao);
    }

    @Test
    public void profileShowsTagsRemarkAndRecordsAndOpensARecord() {
        // The second patient has a remark but no records, so the empty-records text appears.
        PatientInfoActivity screen = profile("p1002", "孕晚期，高血压");
        assertNotNull(text(screen, "血压需每日监测"));
        assertNotNull(text(screen, "暂无病历资料"));
        screen = profile("p1001", "孕中期，糖尿病");
        assertNotNull(text(screen, "糖耐量检查"));
        row(screen, "产检记录").performClick();
        // The record row opens a web page titled with the health-record title. Its url ends in the
        // record page path with the record's id.
        Intent page = started(screen, CommentWebActivity.class);
        assertEquals("健康档案", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/pages/health_record.html?id=1"));

        tap(screen, "发消息");
        // The message button starts a screen whose data uri carries the chat target id and title
        // as query parameters.
        android.net.Uri chat = shadowOf(screen).getNextStartedActivity().getData();
        assertEquals("p1001", chat.getQueryParameter("targetId"));
        assertEquals("王芳", chat.getQueryParameter("title"));
    }

    @Test
    public void aRecordPageThatFailedIsAskedForAgain() {
        // Ten copies of the first record, titled 3 to 12, make the record list long enough to need
        // a further page.
        JsonArray health = stored("p1001").getAsJsonArray("health");
        for (int i = 3; i <= 12; i++) {
            JsonObject record = health.get(0).getAsJsonObject().deepCopy();
            record.addProperty("title", "复诊记录 " + i);
            health.add(record);
        }
        PatientInfoActivity screen = profile("p1001", "孕中期，糖尿病");
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        // Laying out at a height of 1200 attaches only part of the list, so a scroll to the end is
        // what asks for the next page.
        layout(screen, 1200);
        // Renaming the stored patient means the stub no longer finds it, so the next page request
        // fails.
        stored("p1001").addProperty("weimaihao", "p1001-offline");
        list.scrollBy(0, 20000);
        // Reads the private page field and waits for it to be 1 after the failed request.
        waitFor(() -> (int) getField(screen, "page") == 1);

        // The id is restored, and the list is scrolled away from the end and back to it so that
        // load-more runs again. The last added record appearing shows that the failed page was
        // requested again.
        stored("p1001-offline").addProperty("weimaihao", "p1001");
        list.scrollBy(0, -20000);
        list.scrollBy(0, 20000);
        waitFor(() -> text(screen, "复诊记录 12") != null);
    }

    @Test
    public void remarkUpTo500IsSavedAndShownOnTheProfile() {
        PatientInfoActivity screen = profile("p1001", "孕中期，糖尿病");
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        // The item at adapter position 4 is the one that opens the remark editor.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent asked = started(screen, ACEditPatientRemark.class);
        ACEditPatientRemark editor = Robolectric.buildActivity(ACEditPatientRemark.class, asked).setup().get();
        EditText edit = editor.findViewById(R.id.edit_remark);
        // new char[600] holds 600 '\0' chars, and replace turns them into 600 copies of one
        // character. The field keeps only the first 500.
        edit.setText(new String(new char[600]).replace('\0', '字'));
        assertEquals(500, edit.length());
        edit.setText("两周后复诊");
        editor.findViewById(R.id.bt_confirm).performClick();
        // The editor finishes once the save has returned, so the stored remark can be checked
        // right after.
        waitFor(editor::isFinishing);
        assertEquals("两周后复诊", stored("p1001").get("remark").getAsString());

        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertNotNull(text(screen, "两周后复诊"));
    }

    @Test
    public void tagsAreAddedSelectedDeletedPickedAndSaved() {
        PatientInfoActivity screen = profile("p1001", "孕中期，糖尿病");
        // A tap on the row that shows the tag text opens the tag editor.
        row(screen, "孕中期，糖尿病").performClick();
        Intent asked = started(screen, ACEditPatientTags.class);
        ACEditPatientTags editor = Robolectric.buildActivity(ACEditPatientTags.class, asked).setup().get();
        EditTagLayout chips = editor.findViewById(R.id.layout_edit_tag);
        // Three children: one chip for each of the two existing tags, plus the input box, which is
        // always the last child.
        waitFor(() -> chips.getChildCount() == 3);

        enter(chips, "产后");
        // The first tap on a chip only selects it.
        find(chips, "孕中期").performClick();
        // a tap on the box drops the selection
        chips.getChildAt(chips.getChildCount() - 1).performClick();
        // The tap on the box cleared the selection, so this tap selects again instead of deleting.
        find(chips, "孕中期").performClick();
        assertNotNull("one tap only selects", find(chips, "孕中期"));
        // A second tap on an already selected chip deletes it.
        find(chips, "孕中期").performClick();
        assertNull(find(chips, "孕中期"));
        // the deleted tag stays in the list, without a chip
        chips.setTags(chips.tags);
        // 3 is the two remaining chips plus the box.
        assertEquals(3, chips.getChildCount());
        AllTagLayout all = editor.findViewById(R.id.layout_all_tag);
        // Tags picked from the full tag list are added to the patient's tags and shown as
        // selected.
        find(all, "高血压").performClick();
        assertTrue(find(all, "高血压").isSelected());

        editor.findViewById(R.id.bt_confirm).performClick();
        waitFor(editor::isFinishing);
        String saved = shadowOf(editor).getResultIntent().getStringExtra("tag_str");
        // The result joins the remaining tags in order with the full-width comma. The stub stored
        // one id per tag.
        assertEquals("糖尿病，产后，高血压", saved);
        assertEquals(3, stored("p1001").getAsJsonArray("tagIds").size());
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertNotNull(text(screen, saved));
    }

    @Test
    public void tagsAreAtMost20CharsAndTenAndNoLonePunctuation() {
        // The tag editor is opened directly for the third patient, who has one tag.
        Intent intent = new Intent(stub.host, ACEditPatientTags.class).putExtra("weimaihao", "p1003");
        ACEditPatientTags editor = Robolectric.buildActivity(ACEditPatientTags.class, intent).setup().get();
        EditTagLayout chips = editor.findViewById(R.id.layout_edit_tag);
        waitFor(() -> chips.getChildCount() == 2);
        EditText input = (EditText) chips.getChildAt(chips.getChildCount() - 1);
        // A lone comma is removed, but a comma after text is kept.
        input.setText("，");
        assertEquals("", input.getText().toString());
        input.setText("早产，");
        assertEquals("早产，", input.getText().toString());
        // 21 characters go in, and the box keeps 20.
        input.setText("一二三四五六七八九十一二三四五六七八九十多");
        assertEquals(20, input.length());
        // Tags 2 to 10 make ten chips, which with the box gives 11 children.
        for (int i = 2; i <= 10; i++) {
            enter(chips, "标签" + i);
        }
        assertEquals(11, chips.getChildCount());
        // An eleventh tag is refused: the child count stays the same and a toast shows the limit.
        enter(chips, "第十一个");
        assertEquals(11, chips.getChildCount());
        assertEquals("每个患者最多设置10个标签", lastToast());
    }

    /** Types the text into the tag box and presses Enter on the keyboard. */
    private static void enter(EditTagLayout chips, String tag) {
        // The input box is always the last child of the layout.
        EditText input = (EditText) chips.getChildAt(chips.getChildCount() - 1);
        input.setText(tag);
        // Committing "\n" through the input connection imitates the keyboard's Enter key, which
        // turns the box's text into a chip.
        input.onCreateInputConnection(new EditorInfo()).commitText("\n", 1);
    }

    @Test
    public void assessmentIsSentOnlyWithBothTexts() {
        AddAssessmentActivity.start(stub.host);
        AddAssessmentActivity screen = opened(stub.host, AddAssessmentActivity.class);
        TextView next = screen.findViewById(R.id.buttonNext);
        ((EditText) screen.findViewById(R.id.editTextInfo)).setText("孕32周，血压偏高");
        // The next button is enabled only once both text fields are non-empty.
        assertFalse(next.isEnabled());
        ((EditText) screen.findViewById(R.id.editTextAssess)).setText("需每日监测血压");
        assertTrue(next.isEnabled());
        next.performClick();
        // Next shows a confirmation dialog, and its positive button submits. Idling the main
        // looper runs the posted work, after which the dialog is closed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find((ViewGroup) dialog.getWindow().getDecorView(), "提交确认"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
