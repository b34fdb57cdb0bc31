package com.lorritor.support.rxintegration.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 类描述：圆形图片变换，带一圈边框
 */

public class CircleBorderTransformation extends HeadImageTransformation {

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
        Bitmap result = super.transform(source);
        if (borderWidth > 0) {
            float radius = result.getWidth() / 2f;
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            borderPaint.setAntiAlias(true);
            // The stroke is centered on its path, so half a width in from the edge keeps it whole.
            new Canvas(result).drawCircle(radius, radius, radius - borderWidth / 2f, borderPaint);
        }
        return result;
    }

    @Override
    public String key() {
        return "CircleBorderTransformation(" + borderWidth + "," + borderColor + ")";
    }
}
