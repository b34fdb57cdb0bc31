/*
 * A Picasso transformation that redraws an image with rounded corners of a radius fixed at
 * construction. The key includes that radius, so Picasso keeps cached results made with different
 * radii apart.
 */
package com.lorritor.support.rxintegration.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * 类描述：圆角图片变换
 */

public class RoundCornerTransformation implements Transformation {

    private int radius;

    /**
     * @param radius 圆角半径（像素）
     */
    public RoundCornerTransformation(int radius) {
        this.radius = radius;
    }

    /**
     * Draws the whole source with rounded corners on a transparent ARGB_8888 bitmap of the same
     * size. The source is recycled.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The shader paints the source from its own origin, so a round rect over the full bounds
        // shows every source pixel except those cut off at the corners; a radius of 0 gives plain
        // square corners.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Recycled only after drawing, because the shader reads its pixels from the source; the
        // returned bitmap no longer depends on it.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "RoundCornerTransformation(" + radius + ")";
    }
}
