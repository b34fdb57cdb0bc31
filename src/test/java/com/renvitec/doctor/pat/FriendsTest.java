/*
 * Tests the add-friends hub and the screens it leads to, signed in against the stub server. It
 * covers the invitation page, friend detail with its delete dialog, the doctor's own QR code,
 * phone contacts grouped by letter, scanning a code through the camera picture, and the
 * verification message. setUp loads config values and waits for the app_share URL before opening
 * the hub, so every test starts on AddFriendsActivity. QR codes are made and read with ZXing: draw
 * renders text into a bitmap like a camera picture, and read decodes the bitmap the app shows.
 */
package com.renvitec.doctor.pat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.testing.TestKit;
import com.renvitec.doctor.third.qrcode.view.CaptureActivity;
import com.renvitec.doctor.third.qrcode.view.MyQrCodeActivity;
import com.renvitec.doctor.views.me.setting.CommentWebActivity;
import com.renvitec.doctor.views.social.friends.AddFriendsActivity;
import com.renvitec.doctor.views.social.friends.FriendDetailActivity;
import com.renvitec.doctor.views.social.friends.MaillistActivity;
import com.renvitec.doctor.views.social.friends.VerificationFriendActivity;
import com.renvitec.ui_library.widget.UITableView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.find;
import static com.renvitec.doctor.testing.TestKit.lastToast;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.started;
import static com.renvitec.doctor.testing.TestKit.tap;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();
    /**
     * The hub screen opened in setUp; every test starts its taps from here.
     */
    private AddFriendsActivity hub;

    @Before
    public void setUp() {
        // Config values are fetched asynchronously; waiting until the app_share URL is non-null
        // makes sure the fetch has finished before the hub opens.
        ConfigManager.fetchValues();
        waitFor(() -> ConfigManager.getUrl("app_share") != null);
        AddFriendsActivity.start(stub.host);
        hub = opened(stub.host, AddFriendsActivity.class);
    }

    @Test
    public void hubOpensInvitationFriendDetailMyCodeAndContacts() throws Exception {
        tap(hub, "邀请有礼");
        // The invitation row opens the web screen with a URL that ends in the invite page path.
        assertTrue(started(hub, CommentWebActivity.class).getStringExtra("url").endsWith("/pages/invite.html"));

        tap(hub, "详细资料");
        FriendDetailActivity detail = opened(hub, FriendDetailActivity.class);
        android.view.Menu menu = ((Toolbar) detail.findViewById(R.id.tool_bar)).getMenu();
        // The detail toolbar's first menu item opens the delete dialog, and clicking its delete
        // entry is expected to toast the same text.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(find(alert.getWindow().getDecorView(), "同时将我从对方列表中删除"));
        find(alert.getWindow().getDecorView(), "删除好友").performClick();
        assertEquals("删除好友", lastToast());

        tap(hub, "我的二维码");
        MyQrCodeActivity mine = opened(hub, MyQrCodeActivity.class);
        Bitmap code = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.image_qrcode)).getDrawable()).getBitmap();
        // The QR bitmap shown on screen is decoded back to text: the app-scheme URL with user code
        // 880001.
        assertEquals("wemaydoc://doctor?userCode=880001", read(code));

        tap(hub, "手机联系人");
        started(hub, MaillistActivity.class);
    }

    @Test
    public void scannedCodeComesBackFromTheCameraPicture() throws Exception {
        // With camera permission already granted, tapping scan starts the capture screen for
        // result with request code 100.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(hub, "扫一扫");
        ShadowActivity.IntentForResult scan = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(100, scan.requestCode);
        // The capture screen is built from the scan intent by hand; on setup it asks the camera
        // for a picture, for result.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The camera answer carries the picture as a bitmap in the "data" extra. The capture
        // screen reads the code from it and finishes, and its result intent, passed back to the
        // hub, makes the hub toast the decoded text.
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", draw("doctor:880002")));
        assertTrue(capture.isFinishing());
        shadowOf(hub).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("doctor:880002", lastToast());
    }

    @Test
    public void contactsKeepMobileNumbersGroupedByLetter() throws Exception {
        // The Contacts provider below is registered under the contacts authority, so the screen's
        // query reads its six fixed rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MaillistActivity screen = Robolectric.buildActivity(MaillistActivity.class).setup().get();
        UITableView table = screen.findViewById(R.id.table_view);
        // The table's delegate and the section header's title are private and are read by
        // reflection. The delegate is polled until it is non-null, meaning the contacts have been
        // set.
        Field field = UITableView.class.getDeclaredField("delegate");
        field.setAccessible(true);
        waitFor(() -> field.get(table) != null);
        UITableView.Delegate delegate = (UITableView.Delegate) field.get(table);
        Field title = UITableView.SectionHeader.class.getDeclaredField("title");
        title.setAccessible(true);
        StringBuilder groups = new StringBuilder();
        for (int i = 0; i < delegate.getSectionCount(); i++) {
            groups.append(title.get(delegate.getSectionHeader(i))).append(delegate.getRowCount(i));
        }
        // Each group is its header title followed by its row count. So "A2B1#1" means two rows
        // under A, one under B and one under #, with no Z group, from six provider rows. The first
        // contact's number is shown with its dash and spaces removed.
        assertEquals("A2B1#1", groups.toString());
        assertNotNull(text(screen, "13812345678"));
    }

    @Test
    public void verificationMessageStartsWithTheDoctorsName() {
        VerificationFriendActivity.start(hub);
        VerificationFriendActivity screen = opened(hub, VerificationFriendActivity.class);
        EditText message = screen.findViewById(R.id.edit_message);
        Button send = screen.findViewById(R.id.bt_send);
        // The message is prefilled from the signed-in doctor's name. The send button follows the
        // text: enabled while it is non-empty, disabled once it is cleared.
        assertEquals("我是李明", message.getText().toString());
        assertTrue(send.isEnabled());
        message.setText("");
        assertFalse(send.isEnabled());
    }

    private static Bitmap draw(String text) throws Exception {
        // The 200 by 200 matrix is turned into ARGB pixels row by row: index i gives x = i % 200
        // and y = i / 200, so i = 401 is x 1, y 2. Set modules become opaque black, the rest
        // opaque white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 200, i / 200) ? 0xff000000 : 0xffffffff;
        }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }

    private static String read(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Pixels are copied with a stride equal to the width, then binarised and decoded; decode
        // throws if no QR code is found.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The phone's contacts, in the sort-key order the system gives. */
    public static class Contacts extends TestKit.ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Values are matched to the projection the screen asks for by position only, and each
            // row supplies five columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"A", "安娜", 1, "138-1234 5678", null});
            cursor.addRow(new Object[]{"A", "艾米", 2, "15912345678", null});
            cursor.addRow(new Object[]{"A", "阿杰", 3, "+8613900000000", null});
            cursor.addRow(new Object[]{"B", "白雪", 4, "177 1234 5678", null});
            cursor.addRow(new Object[]{"Z", "张三", 5, "16612345678", null});
            cursor.addRow(new Object[]{"1", "110", 6, "18612345678", null});
            return cursor;
        }
    }
}
