/*
 * Checks PermissionHelper's request flow against Robolectric's permission shadows. Each test sets
 * which permissions the app holds and asks for storage and camera through the shared request
 * helper. It then feeds the system's answer back through onRequestPermissionsResult, using the
 * request code and permissions the shadow recorded. The callback writes every outcome into one
 * list, so the assertions cover both which callback ran and in what order.
 */
package com.renvitec.ui_library.utils;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.util.Arrays.asList;
import static java.util.Collections.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.renvitec.doctor.testing.TestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private final AppCompatActivity activity = TestKit.activity();
    private final ShadowApplication app = shadowOf(activity.getApplication());
    private final List<String> results = new ArrayList<>();
    /**
     * Records "granted", or the refused permission with " always" added when alwaysDenied is set.
     */
    private final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onGranted() {
            results.add("granted");
        }

        @Override
        public void onDenied(Context context, boolean alwaysDenied, String permission) {
            results.add(permission + (alwaysDenied ? " always" : ""));
        }
    };

    /** PhotoSelectActivity's request; returns what was asked of the system, if anything. */
    private PermissionsRequest request(PermissionHelper helper) {
        helper.permissions(WRITE_EXTERNAL_STORAGE, CAMERA).request(callback);
        // Null when the helper granted everything without going to the system.
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void heldPermissionsAreGrantedWithoutAsking() {
        app.grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        // Both permissions are held, so the system is never asked and onGranted runs at once.
        assertNull(request(PermissionHelper.with(activity)));
        assertEquals(singletonList("granted"), results);
    }

    @Test
    public void onlyMissingPermissionsAreAskedForThenGranted() {
        app.grantPermissions(WRITE_EXTERNAL_STORAGE);
        app.denyPermissions(CAMERA);
        PermissionHelper helper = PermissionHelper.with(activity);
        PermissionsRequest asked = request(helper);
        // Only the missing camera permission goes to the system, and nothing is reported until its
        // answer comes back.
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
        assertEquals(emptyList(), results);
        // The grant array lines up with requestedPermissions index by index.
        helper.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(singletonList("granted"), results);
    }

    @Test
    public void refusalReportsThePermissionAndWhetherTheSystemStillAsks() {
        app.denyPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        // Camera's rationale flag is on and storage's is off; that flag decides alwaysDenied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionHelper helper = PermissionHelper.with(activity);
        PermissionsRequest asked = request(helper);
        // Results follow the order WRITE_EXTERNAL_STORAGE, CAMERA, so this answer denies the
        // camera. That refusal is reported without " always" because the system would still show a
        // rationale.
        helper.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        // This answer denies storage, whose rationale flag is off, so the refusal is reported as
        // always denied.
        helper.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        assertEquals(asList(CAMERA, WRITE_EXTERNAL_STORAGE + " always"), results);
    }

    /** TodayDoctorFragment asks through its fragment. */
    @Test
    public void fragmentAsksThroughItsActivity() {
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        // The fragment path reaches the same system request and asks for both permissions, since
        // neither is held.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, request(PermissionHelper.with(fragment)).requestedPermissions);
    }
}
