package com.lorritor.support.rxintegration.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * 类描述：头像变换，把图片裁成圆形
 */

public class HeadImageTransformation implements Transformation {

    /**
     * Crops the centered square of the source and draws it as a circle on a transparent
     * ARGB_8888 bitmap, which is returned. The source is recycled, as Picasso requires when a new
     * bitmap is returned.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // createBitmap returns the source itself when the square is the whole image.
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        if (squared != source) {
            source.recycle();
        }

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        return "HeadImageTransformation";
    }
}
