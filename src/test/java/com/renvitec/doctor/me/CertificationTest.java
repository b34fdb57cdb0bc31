/*
 * Robolectric tests for doctor identity verification and the pickers used while filling a profile,
 * run against a signed-in stub server whose JSON data they inspect after each action. setUp marks
 * the stub doctor unverified; tests then drive screens by tapping views, answer started activities
 * with canned results and check the intents, toasts and stub data left behind. The ID number rules
 * are checked directly on IdCardValidator. The pickers are chained city to hospital to department,
 * with each result handed back by returnTo.
 */
package com.renvitec.doctor.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.utils.IdCardValidator;
import com.renvitec.doctor.views.account.register.AuthenticationActivity;
import com.renvitec.doctor.views.account.register.AuthenticationSuccessActivity;
import com.renvitec.doctor.views.account.register.SelectCityActivity;
import com.renvitec.doctor.views.account.register.SelectDepartmentActivity;
import com.renvitec.doctor.views.account.register.SelectHospitalActivity;
import com.renvitec.doctor.views.account.register.SelectOccupationActivity;
import com.renvitec.doctor.views.home.HomeActivity;
import com.renvitec.doctor.views.me.setting.CommentWebActivity;
import com.renvitec.doctor.wiget.TopNavigation;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.answer;
import static com.renvitec.doctor.testing.TestKit.file;
import static com.renvitec.doctor.testing.TestKit.idle;
import static com.renvitec.doctor.testing.TestKit.lastToast;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.started;
import static com.renvitec.doctor.testing.TestKit.tapRow;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();
    /**
     * The stub's doctor record; setUp resets it and tests read it to see what submissions saved on
     * the server side.
     */
    private JsonObject doctor;

    @Before
    public void setUp() {
        doctor = stub.server.data.getAsJsonObject("doctor");
        // Every test starts from certStatus "0", so a "1" seen later can only come from a
        // submission made in that test.
        doctor.addProperty("certStatus", "0");
    }

    @Test
    public void idNumberNeedsFifteenOrEighteenCharactersARealBirthDateAndTheCheckDigit() {
        // Eighteen-character numbers pass with an upper- or lower-case X check digit and fail when
        // the last digit is wrong or the birth month is 13; fifteen-character numbers carry a
        // two-digit year, so 491231 passes while 490231, the 31st of February, fails; sixteen
        // characters fail on length alone.
        assertTrue(IdCardValidator.isValid("11010519491231002X"));
        assertTrue(IdCardValidator.isValid("11010519491231002x"));
        assertFalse(IdCardValidator.isValid("110105194912310021"));
        assertFalse(IdCardValidator.isValid("11010519491331002X"));
        assertTrue(IdCardValidator.isValid("110105491231002"));
        assertFalse(IdCardValidator.isValid("110105490231002"));
        assertFalse(IdCardValidator.isValid("1101051949123100"));
    }

    @Test
    public void verificationSendsTheNumberAndPhotoOnceBothAreGood() throws Exception {
        AuthenticationActivity.launch(stub.host, false);
        AuthenticationActivity screen = opened(stub.host, AuthenticationActivity.class);
        TextView submit = screen.findViewById(R.id.text_conform);
        EditText card = screen.findViewById(R.id.edit_card);
        card.setText("1101051949123100");
        // Tapping the photo opens a chooser; item 1 of its list starts an activity for result with
        // request code 1, which answer then completes with a 4096-byte file as the photo.
        screen.findViewById(R.id.image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(screen).peekNextStartedActivityForResult().requestCode);
        File photo = file(screen.getCacheDir(), "id.jpg", 4096);
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("single_result", photo.getPath()));
        // With a photo but a 16-character number the button stays disabled; an 18-character number
        // enables it even though its check digit is wrong, and only the tap reports the error
        // toast.
        assertFalse(submit.isEnabled());
        card.setText("110105194912310021");
        assertTrue(submit.isEnabled());
        idle(1000);
        submit.performClick();
        assertEquals("您输入的身份证号码有误, 请重新输入", lastToast());

        card.setText("");
        card.setText("11010519491231002X");
        idle(1000);
        submit.performClick();
        // A valid number plus the photo submit; the screen finishes once the stub has stored
        // idCard and set certStatus to "1", and the locally cached user info follows.
        waitFor(screen::isFinishing);
        assertEquals("1", doctor.get("certStatus").getAsString());
        assertEquals("11010519491231002X", doctor.get("idCard").getAsString());
        assertEquals("1", BaseApplication.getUserInfo().certStatus);
        // The default of true makes a missing extra fail this check, so the success screen must be
        // started with skip explicitly false.
        assertFalse(started(screen, AuthenticationSuccessActivity.class).getBooleanExtra("skip", true));
    }

    @Test
    public void skipModeGoesHomeFromVerificationAndFromItsSuccessScreen() {
        // Built with no intent extras, the screen runs in skip mode and shows the skip item in its
        // navigation.
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        TopNavigation navigation = screen.findViewById(R.id.navigation);
        assertEquals("跳过", navigation.getMenu().findItem(R.id.item).getTitle().toString());
        // In skip mode back does not finish the screen; it starts an ACTION_MAIN intent instead.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(Intent.ACTION_MAIN, shadowOf(screen).getNextStartedActivity().getAction());
        // The skip item opens HomeActivity and finishes the screen; the success screen with skip
        // true behaves the same through its OK button.
        navigation.getMenu().performIdentifierAction(R.id.item, 0);
        started(screen, HomeActivity.class);
        assertTrue(screen.isFinishing());

        AuthenticationSuccessActivity done = Robolectric.buildActivity(AuthenticationSuccessActivity.class,
                new Intent().putExtra("skip", true)).setup().get();
        done.onBackPressed();
        assertFalse(done.isFinishing());
        done.findViewById(R.id.text_ok).performClick();
        started(done, HomeActivity.class);
        assertTrue(done.isFinishing());
    }

    @Test
    public void cityHospitalAndDepartmentComeBackToTheCaller() {
        SelectCityActivity.start(stub.host, false, 7);
        SelectCityActivity city = opened(stub.host, SelectCityActivity.class);
        // Each picker loads its list from the stub, so every tap first waits for its row text to
        // appear.
        waitFor(() -> text(city, "北京市") != null);
        assertNull(text(city, "广州市"));
        tapRow(city, "北京市");
        SelectHospitalActivity hospital = opened(city, SelectHospitalActivity.class);
        waitFor(() -> text(hospital, "北京协和医院") != null);
        tapRow(hospital, "北京协和医院");
        SelectDepartmentActivity department = opened(hospital, SelectDepartmentActivity.class);
        waitFor(() -> text(department, "神经内科") != null);
        tapRow(department, "神经内科");
        // Results travel back one level at a time: the department screen's result goes to the
        // hospital screen, whose own result then goes to the city screen, so the city result
        // carries both hospital and department fields.
        returnTo(hospital, department);
        returnTo(city, hospital);

        Intent result = shadowOf(city).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        assertEquals("H1101", result.getStringExtra("organizationCode"));
        assertEquals("北京协和医院", result.getStringExtra("organizationName"));
        assertEquals("D04", result.getStringExtra("departmentCode"));
        assertEquals("神经内科", result.getStringExtra("departmentName"));
    }

    @Test
    public void directDepartmentPickSavesHospitalAndDepartmentOnTheProfile() {
        // Opening straight on the department list with a hospital code makes the pick save to the
        // profile: the stub's doctor gets the hospital name for H3102 and the chosen department,
        // and the screen finishes.
        SelectDepartmentActivity.startWithHospital(stub.host, 1003, true, "H3102", true);
        SelectDepartmentActivity department = opened(stub.host, SelectDepartmentActivity.class);
        waitFor(() -> text(department, "神经内科") != null);
        tapRow(department, "神经内科");
        waitFor(department::isFinishing);
        assertEquals("复旦大学附属华山医院", doctor.get("organizationName").getAsString());
        assertEquals("神经内科", doctor.get("departmentName").getAsString());
    }

    @Test
    public void jobPickerReturnsNameLevelAndType() {
        SelectOccupationActivity.start(stub.host, 1004, false);
        SelectOccupationActivity screen = opened(stub.host, SelectOccupationActivity.class);
        waitFor(() -> text(screen, "副主任医师") != null);
        text(screen, "副主任医师").performClick();
        // Choosing a title sets the result at once, with the job name, its level code and a
        // numeric type under their own extra keys.
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("副主任医师", result.getStringExtra("jobName"));
        assertEquals("A02", result.getStringExtra("jobLevel"));
        assertEquals(1, result.getIntExtra("jobType", 0));
    }

    @Test
    public void certificationResultOpensTheGuideOrVerificationAgain() {
        // The dialogs open configured URLs, so the config is fetched and the test waits until the
        // user_guid URL is known.
        ConfigManager.fetchValues();
        waitFor(() -> ConfigManager.getUrl("user_guid") != null);
        BaseApplication.showCertificationResult(true, null);
        // The success dialog's button opens the guide page in CommentWebActivity and dismisses the
        // dialog; the failure dialog's button opens verification again with skip false.
        Dialog success = ShadowDialog.getLatestDialog();
        success.findViewById(R.id.button).performClick();
        assertTrue(started(stub.host, CommentWebActivity.class).getStringExtra("url").endsWith("/pages/guide.html"));
        assertFalse(success.isShowing());

        BaseApplication.showCertificationResult(false, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        assertFalse(started(stub.host, AuthenticationActivity.class).getBooleanExtra("skip", true));
    }

    /** Hands the result {@code screen} set back to the caller that started it. */
    private static void returnTo(Activity caller, Activity screen) {
        // The request intent names the screen's class so Robolectric can match it to the request
        // the caller started; the screen's result code and intent are passed on unchanged.
        shadowOf(caller).receiveResult(new Intent(caller, screen.getClass()),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
