package com.renvitec.doctor.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;

import java.io.File;
import java.util.Map;

/**
 * Photo files: taking one with the camera, cropping one, and sending one to the server.
 */
public class PhotoFileUtils {
    /**
     * The file the last crop writes to.
     */
    private static File cropFile;

    /**
     * Opens the camera to take a photo into a new file, which is returned; the camera's answer
     * comes back to the activity under requestCode.
     */
    public static File startCamera(Activity activity, int requestCode) {
        File file = newImageFile(activity, "IMG_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return file;
    }

    /**
     * Lets the user cut the image to the aspect aspectX:aspectY; the answer comes back under
     * requestCode and {@link #getCropPath} gives the cut image.
     */
    public static void cropImage(Activity activity, File source, int aspectX, int aspectY, int requestCode) {
        cropFile = newImageFile(activity, "CROP_");
        Uri output = uriFor(activity, cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriFor(activity, source), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.setClipData(ClipData.newRawUri("output", output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The path of the image the last crop wrote, or null when it wrote none.
     */
    public static String getCropPath(Intent data) {
        if (cropFile == null || cropFile.length() == 0) {
            return null;
        }
        return cropFile.getPath();
    }

    /**
     * Sends the photo (part "file") with the fields as a multipart POST to the server's path; the
     * answer reaches the callback on the main thread, with resultCode -1 when the server could not
     * be reached or read.
     */
    public static <T> void upload(String path, Map<String, String> fields, File photo, NetCallback<T> callback) {
        NetRequest.upload(path, fields, "file", photo, "image/jpeg", callback);
    }

    private static File newImageFile(Context context, String prefix) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), prefix + System.currentTimeMillis() + ".jpg");
    }

    private static Uri uriFor(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
