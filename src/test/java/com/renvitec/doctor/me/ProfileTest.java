/*
 * Drives the doctor's profile screens under Robolectric against a signed-in stub server whose JSON
 * data stands in for the backend. Each test either edits the server's doctor record before opening
 * a screen, to steer what the screen loads, or reads that record afterwards, to check what the
 * screen saved. Screens are built with Robolectric and driven by clicks, menu actions and faked
 * activity results. waitFor then polls until asynchronous loads or saves have landed. The profile
 * screen is the hub: most editors are checked for the extras they receive from it, or for
 * returning to it after a save.
 */
package com.renvitec.doctor.me;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.presenters.me.school.SchoolSearcActivity;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.account.register.AuthenticationActivity;
import com.renvitec.doctor.views.account.register.EidtNameActivity;
import com.renvitec.doctor.views.account.register.SelectCityActivity;
import com.renvitec.doctor.views.account.register.SelectDepartmentActivity;
import com.renvitec.doctor.views.account.register.SelectOccupationActivity;
import com.renvitec.doctor.views.me.location.LocationActivity;
import com.renvitec.doctor.views.me.person.EditInfoActivity;
import com.renvitec.doctor.views.me.person.MyEvaluationActivity;
import com.renvitec.doctor.views.me.person.PersonInfomationActivity;
import com.renvitec.doctor.views.me.school.SchoolActivity;
import com.renvitec.doctor.views.me.school.SchoolMajorActivity;
import com.renvitec.doctor.views.me.school.SchoolYeayActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.widget.SecretTextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.answer;
import static com.renvitec.doctor.testing.TestKit.file;
import static com.renvitec.doctor.testing.TestKit.idle;
import static com.renvitec.doctor.testing.TestKit.layout;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.started;
import static com.renvitec.doctor.testing.TestKit.tapRow;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * JUnit makes a new test instance per method, so this rule is built anew for each test.
     */
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();
    /**
     * This is a live reference into the stub's data, since Gson's getAsJsonObject returns the
     * element itself. addProperty on it changes what the server answers, and reads on it show what
     * the screens saved.
     */
    private JsonObject doctor;

    @Before
    public void setUp() {
        doctor = stub.server.data.getAsJsonObject("doctor");
    }

    /**
     * Returns the profile only once the stub doctor's name is on screen, which shows that the
     * profile request has been answered and bound. Callers can then assert on any field without
     * waiting again.
     */
    private PersonInfomationActivity profile() {
        PersonInfomationActivity profile = Robolectric.buildActivity(PersonInfomationActivity.class).setup().get();
        waitFor(() -> text(profile, "李明") != null);
        return profile;
    }

    @Test
    public void profileShowsTheDoctorAndReloadsOnCertificationChange() {
        PersonInfomationActivity profile = profile();
        assertNotNull(text(profile, "上海市第一人民医院"));
        assertNotNull(text(profile, "复旦大学上海医学院"));
        // The skill changes only on the server, so the open screen can show it only by fetching
        // the profile again.
        doctor.addProperty("skill", "糖尿病");
        // This broadcast action is what makes the open profile reload; the wait below fails if the
        // screen ignores it.
        profile.sendBroadcast(new Intent("authentication_change"));
        waitFor(() -> text(profile, "糖尿病") != null);
    }

    @Test
    public void certifiedProfileKeepsNameAndHospitalFixed() {
        PersonInfomationActivity profile = profile();
        // With the stub's default certification these four rows are locked, so tapping them must
        // start nothing.
        for (int row : new int[]{R.id.text_name, R.id.text_status, R.id.text_hospital, R.id.text_title}) {
            profile.findViewById(row).performClick();
            idle(1000);
        }
        // Any start from the four taps would still be queued here, so a single null check covers
        // all of them.
        assertNull(shadowOf(profile).getNextStartedActivity());
        profile.findViewById(R.id.text_good_at).performClick();
        // The specialty row stays editable and hands the doctor's certification status to the
        // editor as the string "2".
        assertEquals("2", started(profile, EditInfoActivity.class).getStringExtra("para_status"));
    }

    @Test
    public void uncertifiedProfileOpensTheFieldEditors() {
        // Set before the screen is built, so the first load already sees the doctor as
        // uncertified.
        doctor.addProperty("certStatus", "0");
        PersonInfomationActivity profile = profile();
        profile.findViewById(R.id.text_name).performClick();
        // The name editor is seeded with the current name.
        assertEquals("李明", started(profile, EidtNameActivity.class).getStringExtra("key_name"));
        idle(1000);
        profile.findViewById(R.id.text_status).performClick();
        // Because the default passed to getBooleanExtra is true, a missing extra fails as well;
        // the profile must pass skip as false explicitly.
        assertFalse(started(profile, AuthenticationActivity.class).getBooleanExtra("skip", true));
        idle(1000);
        profile.findViewById(R.id.text_hospital).performClick();
        started(profile, SelectCityActivity.class);
        idle(1000);
        profile.findViewById(R.id.text_department).performClick();
        assertEquals("H3101", started(profile, SelectDepartmentActivity.class).getStringExtra("hospitalCode"));
        idle(1000);
        profile.findViewById(R.id.text_title).performClick();
        started(profile, SelectOccupationActivity.class);
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndServed() throws Exception {
        PersonInfomationActivity profile = profile();
        // Tapping the avatar opens a chooser dialog; item 1 is the album entry that this test
        // follows.
        profile.findViewById(R.id.image_view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        // A 2048-byte file in the cache dir plays the photo picked from the album, and it is
        // handed back under "single_result".
        File photo = file(profile.getCacheDir(), "album.jpg", 2048);
        answer(profile, android.app.Activity.RESULT_OK, new Intent().putExtra("single_result", photo.getPath()));
        // The album result must lead straight to the system crop action, whose EXTRA_OUTPUT names
        // where the cropped image should be written.
        Intent crop = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] cropped = "cropped image".getBytes("UTF-8");
        // The output URI's path begins with "/root"; stripping that prefix gives the file path
        // where the test writes the crop result itself.
        try (OutputStream out = new FileOutputStream(new File(output.getPath().substring("/root".length())))) {
            out.write(cropped);
        }
        // Reporting the crop as finished is what starts the upload.
        answer(profile, android.app.Activity.RESULT_OK, new Intent());
        // The avatar field becomes an http URL only once the stub has stored the upload.
        waitFor(() -> doctor.get("avatar").getAsString().startsWith("http"));
        byte[] served = new byte[cropped.length];
        new URL(doctor.get("avatar").getAsString()).openStream().read(served);
        // Matching bytes prove that the cropped file was uploaded, not the 2048-byte album file.
        assertArrayEquals(cropped, served);
    }

    @Test
    public void nameIsSavedDirectlyOnTheServerAndLocally() {
        // direct_submit makes the editor save to the server itself instead of only returning the
        // name to its caller.
        EidtNameActivity screen = Robolectric.buildActivity(EidtNameActivity.class, new Intent()
                .putExtra("direct_submit", true).putExtra("key_name", "李明")).setup().get();
        EditText name = screen.findViewById(R.id.edit_name);
        name.setText("王小明");
        ((TopNavigation) screen.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.item, 0);
        // Finishing marks the save as done; after that, the server record, the cached user info
        // and the result code must all agree.
        waitFor(screen::isFinishing);
        assertEquals("王小明", doctor.get("name").getAsString());
        assertEquals("王小明", BaseApplication.getUserInfo().name);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void nameTakesTwoToFifteenLettersOrDots() {
        // Without direct_submit, the name goes back only in the result intent.
        EidtNameActivity screen = Robolectric.buildActivity(EidtNameActivity.class, new Intent()
                .putExtra("key_name", "")).setup().get();
        EditText name = screen.findViewById(R.id.edit_name);
        // A digit makes the whole input rejected, which leaves the field empty.
        name.setText("Tom1");
        assertEquals("", name.getText().toString());
        // Letters, the middle dot and the full stop are allowed; "A·B.C·D·E" is 9 characters, so
        // it fits.
        name.setText("A·B.C·D·E");
        // Appending 9 more characters would make 18, but the length cap keeps only the first 15:
        // "A·B.C·D·E" plus "F·G·H·".
        name.append("F·G·H·I·J");
        assertEquals("A·B.C·D·EF·G·H·", name.getText().toString());
        // A single character passes the input filter but fails the minimum-length check on save,
        // which is reported in a dialog.
        name.setText("王");
        ((TopNavigation) screen.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.item, 0);
        assertEquals("姓名最少需要填写2个字", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        name.setText("王五");
        ((TopNavigation) screen.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.item, 0);
        // Two characters are accepted and returned under "name" in the result intent.
        assertEquals("王五", shadowOf(screen).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void specialtyIsLimitedTo150AndSavedForCertifiedDoctors() {
        EditInfoActivity screen = Robolectric.buildActivity(EditInfoActivity.class, new Intent()
                .putExtra("para_flag", 2).putExtra("para_status", "2").putExtra("para_default", "高血压")).setup().get();
        EditText edit = screen.findViewById(R.id.edit_text);
        char[] longText = new char[200];
        Arrays.fill(longText, '病');
        // The 200 typed characters are cut to 150, and the remaining-characters counter drops to
        // "0".
        edit.setText(new String(longText));
        assertEquals(150, edit.getText().length());
        assertEquals("0", ((TextView) screen.findViewById(R.id.text_view_count)).getText().toString());
        edit.setText("心律失常");
        ((TopNavigation) screen.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.menu_confirm, 0);
        // Saving ends by starting the profile screen, so waiting for that start means the save has
        // been answered.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("心律失常", doctor.get("skill").getAsString());
        started(screen, PersonInfomationActivity.class);
    }

    @Test
    public void introductionIsLimitedTo250AndAsksUncertifiedDoctorsToCertify() {
        EditInfoActivity intro = Robolectric.buildActivity(EditInfoActivity.class, new Intent()
                .putExtra("para_flag", 3).putExtra("para_status", "1").putExtra("para_default", "")).setup().get();
        char[] longText = new char[300];
        Arrays.fill(longText, 'a');
        ((EditText) intro.findViewById(R.id.edit_text)).setText(new String(longText));
        assertEquals(250, ((EditText) intro.findViewById(R.id.edit_text)).getText().length());

        EditInfoActivity notice = Robolectric.buildActivity(EditInfoActivity.class, new Intent()
                .putExtra("para_flag", 3).putExtra("para_status", "0").putExtra("para_default", "")).setup().get();
        assertNotNull(text(notice, "实名认证后，你可以编辑自己的简介"));
        notice.findViewById(R.id.button).performClick();
        started(notice, AuthenticationActivity.class);
        // The notice's button opens certification and also closes the editor.
        assertTrue(notice.isFinishing());
    }

    @Test
    public void jobTitleIsPickedFromTheTreeAndSaved() {
        SelectOccupationActivity screen = Robolectric.buildActivity(SelectOccupationActivity.class, new Intent()
                .putExtra("direct_submit", true)).setup().get();
        waitFor(() -> text(screen, "护士") != null);
        // Job titles form a tree: tapping the group row shows its children, and tapping a leaf
        // saves it.
        text(screen, "护士").performClick();
        text(screen, "主管护师").performClick();
        waitFor(screen::isFinishing);
        assertEquals("主管护师", doctor.get("title").getAsString());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void areaIsPickedAndShownOnTheProfile() {
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class).setup().get();
        waitFor(() -> text(screen, "北京市") != null);
        // Tapping a top-level area saves it at once and then returns to the profile.
        tapRow(screen, "北京市");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("北京市", doctor.get("area").getAsString());
        // getFlags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so no other flag may be set on that
        // intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(screen, PersonInfomationActivity.class).getFlags());
    }

    @Test
    public void schoolIsSearchedAndSavedWithAYearOrAMajor() {
        SchoolActivity levels = Robolectric.buildActivity(SchoolActivity.class).setup().get();
        // The level chosen here decides what follows the school search: a year for 本科, or a major
        // for 在校学生.
        tapRow(levels, "本科");
        SchoolSearcActivity search = opened(levels, SchoolSearcActivity.class);
        ((EditText) search.findViewById(R.id.text_search)).setText("北京");
        waitFor(() -> text(search, "北京大学医学部") != null);
        tapRow(search, "北京大学医学部");
        SchoolYeayActivity years = opened(search, SchoolYeayActivity.class);
        tapRow(years, "2010年");
        waitFor(() -> shadowOf(years).peekNextStartedActivity() != null);
        started(years, PersonInfomationActivity.class);
        assertEquals("北京大学医学部", doctor.get("schoolName").getAsString());
        // The row reads "2010年", but the saved value is "2010" without the suffix.
        assertEquals("2010", doctor.getAsJsonObject("education").get("year").getAsString());

        // The same level screen drives a second path, this time ending in a major.
        tapRow(levels, "在校学生");
        SchoolSearcActivity students = opened(levels, SchoolSearcActivity.class);
        ((EditText) students.findViewById(R.id.text_search)).setText("复旦");
        waitFor(() -> text(students, "复旦大学上海医学院") != null);
        tapRow(students, "复旦大学上海医学院");
        SchoolMajorActivity majors = opened(students, SchoolMajorActivity.class);
        waitFor(() -> text(majors, "护理学") != null);
        tapRow(majors, "护理学");
        // Here the test waits on the server data itself rather than on a started screen.
        waitFor(() -> doctor.getAsJsonObject("education").has("major"));
        assertEquals("护理学", doctor.getAsJsonObject("education").get("major").getAsString());
    }

    @Test
    public void evaluationsShowStarsTagsAndPhoneAndLoadTheNextPage() {
        MyEvaluationActivity screen = Robolectric.buildActivity(MyEvaluationActivity.class).setup().get();
        waitFor(() -> text(screen, "医生很耐心，讲得很清楚。") != null);
        assertNotNull(text(screen, "回复快"));
        // The patient's phone number is shown masked, inside a SecretTextView.
        assertTrue(text(screen, "138****0001") instanceof SecretTextView);
        // This reply belongs to the next page, so it must not be shown yet.
        assertNull(text(screen, "感谢。"));
        android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(12, list.getAdapter().getItemCount());
        // Lays out the list so that view holders exist for findViewHolderForAdapterPosition.
        layout(screen);
        // Clicking position 11, the last of the 12, loads the next page, which adds two positions.
        list.findViewHolderForAdapterPosition(11).itemView.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        assertNotNull(text(screen, "感谢。"));
    }
}
