/*
 * Asks the system for runtime permissions for an activity or a fragment and reports the outcome to
 * one PermissionCallback. request checks each permission and calls onGranted at once when none is
 * missing; otherwise it asks only for the missing ones. The answer must be passed to
 * onRequestPermissionsResult of this same instance, because the callback is kept in a field
 * between the two calls. With a fragment, the request goes through the fragment, so the answer
 * arrives at the fragment's own onRequestPermissionsResult.
 */
package com.renvitec.ui_library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions: {@code with(activity).permissions(...).request(callback)}, then
 * forward the screen's {@code onRequestPermissionsResult} to
 * {@link #onRequestPermissionsResult(int, String[], int[])}.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 0x0520;

    private final Activity activity;
    private final Fragment fragment;
    /**
     * Empty by default, so calling request without permissions(...) finds nothing missing and
     * calls onGranted straight away.
     */
    private String[] permissions = new String[0];
    private PermissionCallback callback;

    public static abstract class PermissionCallback {
        public abstract void onGranted();

        /**
         * @param alwaysDenied true when the system no longer asks (refused with "don't ask again"),
         *                     so only the app's settings can grant it
         */
        public void onDenied(Context context, boolean alwaysDenied, String permission) {
        }
    }

    private PermissionHelper(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity, null);
    }

    public static PermissionHelper with(Fragment fragment) {
        return new PermissionHelper(null, fragment);
    }

    public PermissionHelper permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Calls back at once when every permission is held; otherwise asks for the missing ones.
     */
    public void request(PermissionCallback callback) {
        this.callback = callback;
        Activity host = getActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(host, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
        } else if (fragment != null) {
            fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(host, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, as are results that arrive before request
        // has been called.
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Activity host = getActivity();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result counts as denied. Only the first denied
            // permission is reported, and onGranted is then not called.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                boolean alwaysDenied = !ActivityCompat.shouldShowRequestPermissionRationale(host, permissions[i]);
                callback.onDenied(host, alwaysDenied, permissions[i]);
                return;
            }
        }
        callback.onGranted();
    }

    private Activity getActivity() {
        // For a fragment, the activity is looked up at call time, so the fragment must be attached
        // when request runs and when the result arrives.
        return fragment != null ? fragment.getActivity() : activity;
    }
}
