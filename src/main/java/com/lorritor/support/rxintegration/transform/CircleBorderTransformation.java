package com.lorritor.support.rxintegration.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * 类描述：圆形图片变换，带一圈边框
 */

public class CircleBorderTransformation implements Transformation {

    private int borderWidth;
    private int borderColor;

    /**
     * @param borderWidth 边框宽度（像素）
     * @param borderColor 边框颜色
     */
    public CircleBorderTransformation(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    /**
     * Crops the centered square of the source to a circle and draws the border inside its edge,
     * so the result keeps the square's size. The source is recycled.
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
        float radius = size / 2f;

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawCircle(radius, radius, radius, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            borderPaint.setAntiAlias(true);
            // The stroke is centered on its path, so half a width in from the edge keeps it whole.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, borderPaint);
        }
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        return "CircleBorderTransformation(" + borderWidth + "," + borderColor + ")";
    }
}
