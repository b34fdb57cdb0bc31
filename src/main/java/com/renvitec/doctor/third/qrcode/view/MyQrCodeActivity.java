/*
 * Shows the signed-in doctor's name, avatar and a QR code built from the doctor's user code.
 * onCreate fills the views from values held by BaseApplication. It draws the code through encode,
 * which turns the writer's module matrix into an opaque black and white bitmap.
 */
package com.renvitec.doctor.third.qrcode.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorritor.support.rxintegration.transform.HeadImageTransformation;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.wiget.TopNavigation;
import com.squareup.picasso.Transformation;

import java.util.EnumMap;
import java.util.Map;

/**
 * 我的二维码: the signed-in doctor's QR code, which names the doctor by user code.
 */
public class MyQrCodeActivity extends BaseActivity {
    /**
     * Width and height of the code bitmap in pixels; encode asks the writer for this size, so the
     * matrix has one entry per pixel.
     */
    private static final int SIZE = 600;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyQrCodeActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        TopNavigation navigation = findView(R.id.navigation);
        navigation.setNavigationOnClickListener(v -> finish());
        ((TextView) findView(R.id.text_name)).setText(BaseApplication.getUserName());
        ImageView headView = findView(R.id.image_head);
        // With no avatar URL the default head is set directly; otherwise the same image stands in
        // while loading and when loading fails.
        if (TextUtils.isEmpty(BaseApplication.getAvatar())) {
            headView.setImageResource(R.mipmap.ic_head_doc);
        } else {
            ImageLoader.getInstance().getLoader().load(BaseApplication.getAvatar(), headView, R.mipmap.ic_head_doc,
                    R.mipmap.ic_head_doc, new Transformation[]{new HeadImageTransformation()});
        }
        ((ImageView) findView(R.id.image_qrcode)).setImageBitmap(encode("wemaydoc://doctor?userCode=" + BaseApplication.getUserCode()));
    }

    /**
     * text as a black on white QR code of SIZE pixels square.
     */
    static Bitmap encode(String text) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text in the code be read back unchanged.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet border of one module around the code, narrower than the writer's default of
        // four.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException e) {
            // Text the writer cannot encode cannot be shown, so the checked error becomes an
            // unchecked one for the caller.
            throw new IllegalArgumentException(e);
        }
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Row-major order: the pixel at x=5, y=2 lands at 2*600+5=1205. Set modules become
                // opaque black and all others opaque white.
                pixels[y * SIZE + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        // ARGB_8888 keeps the full alpha byte of each colour given.
        return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected String getPageName() {
        return "我的二维码";
    }
}
