package com.renvitec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.*;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.*;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.*;

/** Host activity, layout, touch and drawing helpers shared by the widget tests. */
public final class TestKit {
    private TestKit() {
    }

    public static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Attributes of a view written in a layout with no attributes of its own. */
    public static AttributeSet xml() {
        return Robolectric.buildAttributeSet().build();
    }

    /** Makes the view the activity's content at the given size and runs a layout pass. */
    public static <T extends View> T show(AppCompatActivity activity, T view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        idle(0);
        return view;
    }

    /** A plain list row of the given size. */
    public static View row(Context context, int width, int height) {
        View row = new View(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return row;
    }

    /** Runs the main looper, animations included, for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean touch(View view, int action, float x, float y) {
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Draws the view once on a recording canvas. */
    public static Recorder draw(View view) {
        Recorder canvas = new Recorder();
        view.draw(canvas);
        return canvas;
    }

    /** A canvas that writes down the shapes and texts it is asked to draw, with the paint colour. */
    public static class Recorder extends Canvas {
        public final List<String> ops = new ArrayList<>();

        private void add(String what, Paint paint) {
            ops.add(what + " " + Integer.toHexString(paint.getColor()));
        }

        @Override
        public void drawRect(float l, float t, float r, float b, Paint paint) {
            add("rect " + (int) l + "," + (int) t + "," + (int) r + "," + (int) b, paint);
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            add("roundRect", paint);
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            add("circle", paint);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            add("path", paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            add("text " + text, paint);
        }

        /** The recorded operations drawn in the given colour, without the colour. */
        public List<String> inColour(int argb) {
            List<String> found = new ArrayList<>();
            String suffix = " " + Integer.toHexString(argb);
            for (String op : ops) {
                if (op.endsWith(suffix)) found.add(op.substring(0, op.length() - suffix.length()));
            }
            return found;
        }
    }
}
