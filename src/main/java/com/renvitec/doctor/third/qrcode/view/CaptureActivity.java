/*
 * Asks for the camera permission, opens the system camera once it is granted, then reads a QR code
 * from the picture the camera returns. onCreate starts the request only on first creation, and the
 * permission answer is passed on to the same PermissionHelper. onActivityResult turns the returned
 * bitmap into text through decode, sets the result only when a code was read, and finishes in
 * every case.
 */
package com.renvitec.doctor.third.qrcode.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.ui_library.utils.PermissionHelper;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: takes a picture with the camera and reads the QR code in it. The text of the code goes
 * back to the caller as "result_string".
 */
public class CaptureActivity extends BaseActivity {
    /**
     * Request code of the camera launch; onActivityResult ignores answers under any other code.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * The caller gets the text in its own onActivityResult under requestCode; a denial, a cancel
     * or an unreadable picture leaves the default canceled result.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
    }

    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = PermissionHelper.with(this);
        // A recreated activity skips this, so the camera is not opened twice; the pending camera
        // answer still reaches onActivityResult.
        if (savedInstanceState == null) {
            // The app declares CAMERA, so the camera app may only be asked once it is granted.
            permissionHelper.permissions(Manifest.permission.CAMERA).request(new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                }

                @Override
                public void onDenied(Context context, boolean alwaysDenied, String permission) {
                    showToast(RxViewInterface.ToastType.WARNING, "请允许使用相机");
                    // Nothing can be scanned without the camera, so the page closes with no result
                    // set.
                    finish();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's permission answer to the helper that asked for it.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // Without EXTRA_OUTPUT the camera hands back the picture itself under "data".
        Bitmap picture = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        // A cancelled shot or a missing picture skips decoding; only a picture with no readable
        // code shows the warning toast.
        String text = picture == null ? null : decode(picture);
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("result_string", text));
        } else if (picture != null) {
            showToast(RxViewInterface.ToastType.WARNING, "未识别到二维码");
        }
        finish();
    }

    /**
     * The text of the QR code in picture, or null when none is found.
     */
    static String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // One ARGB int per pixel in rows of width ints, so a 160x120 picture fills 19200 entries.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader spend more effort on a picture that is hard to read.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    protected String getPageName() {
        return "扫一扫";
    }
}
