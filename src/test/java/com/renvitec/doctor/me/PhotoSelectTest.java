/*
 * Robolectric tests for the photo picker, fed by a test content provider registered under the
 * MediaStore authority that lists three cache files. setUp creates two 600 KB photos in DCIM and
 * one 10 KB photo in Pictures. controller launches the picker from a plain host activity with a
 * count limit, a size limit in MB and preselected paths, then waits for the folders to load. Tests
 * tap folders and photos, or the camera tile, and read back the single or multi result the picker
 * sets.
 */
package com.renvitec.doctor.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvitec.doctor.R;
import com.renvitec.doctor.testing.TestKit;
import com.renvitec.doctor.views.home.PhotoSelectActivity;
import com.renvitec.doctor.wiget.TopNavigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.answer;
import static com.renvitec.doctor.testing.TestKit.file;
import static com.renvitec.doctor.testing.TestKit.lastToast;
import static com.renvitec.doctor.testing.TestKit.layout;
import static com.renvitec.doctor.testing.TestKit.started;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectTest {
    /** The device's photos, as the media store lists them. */
    public static class Photos extends TestKit.ReadOnlyProvider {
        /**
         * Static so the provider instance Robolectric creates sees the list setUp fills; setUp
         * clears it first so tests do not share entries.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // MatrixCursor rows must match the projection's length, so the picker's query must ask
            // for six columns in this order: path, name, a zero, MIME type, size and an id taken
            // from the list position.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : files) {
                cursor.addRow(new Object[]{file.getPath(), file.getName(), 0, "image/jpeg", file.length(), files.indexOf(file)});
            }
            return cursor;
        }
    }

    private File a;
    private File b;
    private File c;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File root = RuntimeEnvironment.getApplication().getCacheDir();
        // a and b are 600 KB each, together over 1 MB; c is 10 KB.
        a = file(new File(root, "DCIM"), "a.jpg", 600 * 1024);
        b = file(new File(root, "DCIM"), "b.jpg", 600 * 1024);
        c = file(new File(root, "Pictures"), "c.jpg", 10 * 1024);
        Photos.files.clear();
        Photos.files.addAll(Arrays.asList(a, b, c));
        // Registers the provider under MediaStore's authority so the picker's media queries reach
        // it.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
    }

    private PhotoSelectActivity open(int count, int sizeMb, String... selected) {
        return controller(count, sizeMb, selected).get();
    }

    private ActivityController<PhotoSelectActivity> controller(int count, int sizeMb, String... selected) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 1, then the count limit, the size limit in MB and the already selected
        // paths.
        PhotoSelectActivity.launch(host, 1, count, sizeMb, new ArrayList<>(Arrays.asList(selected)));
        ActivityController<PhotoSelectActivity> controller =
                Robolectric.buildActivity(PhotoSelectActivity.class, started(host, PhotoSelectActivity.class)).setup();
        // Folders load asynchronously; DCIM showing means the provider has been queried.
        waitFor(() -> text(controller.get(), "DCIM") != null);
        return controller;
    }

    /** Opens the folder, then taps its photo at this place. */
    private static void pick(PhotoSelectActivity screen, String folder, int index) {
        ((View) text(screen, folder).getParent()).performClick();
        RecyclerView photos = screen.findViewById(R.id.recycle_view);
        // Lays out so holders exist for the folder's photos before one is tapped.
        layout(screen);
        photos.findViewHolderForAdapterPosition(index).itemView.performClick();
        screen.onBackPressed();
    }

    @Test
    public void singlePickReturnsThePhotoAtOnce() {
        // With a count limit of 1, a tap finishes the picker at once with the photo's path as
        // single_result.
        PhotoSelectActivity screen = open(1, 10);
        ((View) text(screen, "Pictures").getParent()).performClick();
        RecyclerView photos = screen.findViewById(R.id.recycle_view);
        layout(screen);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(c.getPath(), shadowOf(screen).getResultIntent().getStringExtra("single_result"));
    }

    @Test
    public void multiPickKeepsToTheCountAndSizeLimits() {
        // Worked limit: a (600 KB) fits under 1 MB and shows 1/2; adding b would make 1200 KB,
        // over 1024 KB, so it is refused with the size toast; c brings the total to 610 KB and
        // fills the count of 2, so a third pick is refused and the result is a then c.
        PhotoSelectActivity screen = open(2, 1);
        TopNavigation toolbar = screen.findViewById(R.id.tool_bar);
        pick(screen, "DCIM", 0);
        assertEquals("完成(1/2)", toolbar.getMenu().findItem(R.id.item).getTitle().toString());
        pick(screen, "DCIM", 1);
        assertEquals("很抱歉,限制上传体积为1MB,请压缩后重新上传", lastToast());
        pick(screen, "Pictures", 0);
        pick(screen, "所有图片", 1);
        assertEquals("选择图片已经达到上限", lastToast());
        toolbar.getMenu().performIdentifierAction(R.id.item, 0);
        assertEquals(Arrays.asList(a.getPath(), c.getPath()),
                shadowOf(screen).getResultIntent().getStringArrayListExtra("multi_result"));
    }

    /** Taps the camera tile and lets the camera write a 100-byte photo and answer. */
    private static File takePhoto(PhotoSelectActivity screen) throws Exception {
        RecyclerView folders = screen.findViewById(R.id.recycle_view_folder);
        // Position 0 of the folder list is the camera tile, which starts ACTION_IMAGE_CAPTURE for
        // a result.
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent camera = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path is the file path prefixed with /root, so stripping that prefix
        // gives the file to write to.
        File shot = new File(output.getPath().substring("/root".length()));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[100]);
        }
        // Answers OK with no data; the picker takes the photo from the output file it chose.
        answer(screen, Activity.RESULT_OK, null);
        return shot;
    }

    @Test
    public void cameraTileReturnsTheNewPhoto() throws Exception {
        PhotoSelectActivity screen = open(1, 10);
        File shot = takePhoto(screen);
        assertEquals(shot.getPath(), shadowOf(screen).getResultIntent().getStringExtra("single_result"));
    }

    @Test
    public void cameraPhotoKeepsToTheCountLimit() throws Exception {
        // Preselecting a and c fills the count of 2, so the camera photo is refused and the picker
        // stays open.
        PhotoSelectActivity screen = open(2, 10, a.getPath(), c.getPath());
        takePhoto(screen);
        assertEquals("选择图片已经达到上限", lastToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void foldersStayAfterRotation() {
        ActivityController<PhotoSelectActivity> controller = controller(6, 10);
        // Recreating the activity, as a rotation does, makes the folder list load again; DCIM must
        // still hold a and b.
        controller.recreate();
        PhotoSelectActivity screen = controller.get();
        waitFor(() -> text(screen, "DCIM") != null);
        ((View) text(screen, "DCIM").getParent()).performClick();
        RecyclerView photos = screen.findViewById(R.id.recycle_view);
        assertEquals(2, photos.getAdapter().getItemCount());
    }
}
