/*
 * Draws a filled circle as the view's background, behind its image, with a shadow around it. From
 * Lollipop on, the shadow comes from a 4dp elevation. On older releases a ShadowOvalShape paints
 * it in software, the view is padded by shadowRadius on every side, and onMeasure grows the view
 * by twice that so the image keeps its size inside the shadow.
 */
package com.renvitec.doctor.mvvm.comment.widget.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("ViewConstructor")
public class CircleImageView extends ImageView {
    protected static final int SHADOW_COLOR = 0x1E000000;
    protected static final int GRADIENT_COLOR = 0x3D000000;

    protected static final float SHADOW_DX = 0f;
    protected static final float SHADOW_DY = 1.75f;
    protected static final float SHADOW_RADIUS = 3.5f;
    protected static final int ELEVATION_DP = 4;

    int shadowRadius;

    public CircleImageView(Context context, int color) {
        super(context);
        final float density = getResources().getDisplayMetrics().density;
        // The offsets and radius are converted from dp and truncated; at density 2, shadowYOffset
        // is 3, shadowXOffset is 0 and shadowRadius is 7 pixels.
        final int shadowYOffset = (int) (density * SHADOW_DY);
        final int shadowXOffset = (int) (density * SHADOW_DX);

        shadowRadius = (int) (density * SHADOW_RADIUS);
        ShapeDrawable circle;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            circle = new ShapeDrawable(new OvalShape());
            setElevation(ELEVATION_DP * density);
        } else {
            OvalShape oval = new ShadowOvalShape(shadowRadius);
            circle = new ShapeDrawable(oval);
            // The paint's shadow layer needs software rendering on these releases, hence the layer
            // type.
            setLayerType(View.LAYER_TYPE_SOFTWARE, circle.getPaint());
            circle.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset, SHADOW_COLOR);
            final int padding = shadowRadius;
            // set padding so the inner image sits correctly within the shadow.
            setPadding(padding, padding, padding, padding);
        }
        circle.getPaint().setColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(circle);
        } else {
            setBackgroundDrawable(circle);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Adds the shadow band on both sides; at density 2 a circle measured at 80 px becomes
            // 94 px.
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight() + shadowRadius * 2);
        }
    }

    private class ShadowOvalShape extends OvalShape {
        private RadialGradient gradient;
        private Paint paint;

        ShadowOvalShape(int shadowRadius) {
            this.paint = new Paint();
            CircleImageView.this.shadowRadius = shadowRadius;
            updateRadialGradient((int) rect().width());
        }

        /**
         * The gradient is rebuilt on each resize so its centre follows the shape's current width.
         */
        @Override
        protected void onResize(float width, float height) {
            super.onResize(width, height);
            updateRadialGradient((int) width);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = CircleImageView.this.getWidth();
            final int viewHeight = CircleImageView.this.getHeight();
            // The first circle fills the whole view with the gradient paint. The second uses the
            // drawable's own paint, with its colour and shadow layer, and is inset by shadowRadius
            // so the shadow shows around it.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, this.paint);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2
                    - shadowRadius, paint);
        }

        private void updateRadialGradient(int diameter) {
            // Centred at half the diameter, the gradient fades from GRADIENT_COLOR to transparent
            // over shadowRadius, and CLAMP keeps it transparent beyond that.
            gradient = new RadialGradient(diameter / 2, diameter / 2, shadowRadius,
                    new int[]{GRADIENT_COLOR, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }
    }
}
