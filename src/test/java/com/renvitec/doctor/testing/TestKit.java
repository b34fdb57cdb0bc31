package com.renvitec.doctor.testing;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as the user and the device would: open the screen an activity started, lay it
 * out, find views by their text, tap them and let time pass on the main looper; for the widget
 * tests a host activity, views shown at a size, touches and a canvas that records the drawing.
 */
public final class TestKit {
    private TestKit() {
    }

    /** A started host activity for a widget, with nothing left from earlier tests. */
    public static AppCompatActivity activity() {
        StubServerRule.forgetEarlierTests();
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
    public static View plainRow(Context context, int width, int height) {
        View row = new View(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return row;
    }

    /** Runs the main looper, timers and animations included, for the given time. */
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

    /**
     * The intent {@code from} started last (for a result or not), resolved to its screen as the
     * manifest routes it (the IM stand-in's rong:// links); it must be for this screen.
     */
    public static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (intent.getComponent() == null) {
            ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no screen for " + intent.getData(), info);
            intent.setClassName(from, info.activityInfo.name);
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds the screen that {@code from} started last and lets its first refresh begin. As on a
     * device, its window is laid out once before any server answer is handled: the stub server
     * (which answers one request at a time) is held meanwhile.
     */
    public static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent intent = started(from, screen);
        T activity;
        synchronized (StubServerRule.running != null ? StubServerRule.running : TestKit.class) {
            activity = Robolectric.buildActivity(screen, intent).setup().get();
        }
        settle(activity);
        return activity;
    }

    /**
     * Ends the appearing of each pull-to-refresh spinner, which starts its refresh: on a device
     * that comes from drawing, which the views here do not do.
     */
    public static void settle(Activity activity) {
        idle(500);
        settle(activity.getWindow().getDecorView());
    }

    private static void settle(View view) {
        if (view instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) view).isRefreshing()) {
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(view, "mCircleView"), "onAnimationEnd");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                settle(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Lays the screen out on a tall window, so that every list row is there. */
    public static void layout(Activity activity) {
        layout(activity, 8000);
    }

    /** Lays the screen out on a window of this height in pixels. */
    public static void layout(Activity activity, int height) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
    }

    /** The shown text view with this text, after a tall layout; null if there is none. */
    public static TextView text(Activity activity, String text) {
        layout(activity);
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The shown text view under root with this text; null if there is none. */
    public static TextView find(View root, String text) {
        return (TextView) find(root, view -> view instanceof TextView
                && text.equals(((TextView) view).getText().toString()) && view.isShown());
    }

    /** The first view under root, root included, that matches; null if none does. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list row that shows this text. */
    public static View row(Activity activity, String text) {
        View view = text(activity, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the list row that shows this text, as a finger does. */
    public static void tapRow(Activity activity, String text) {
        View row = row(activity, text);
        tapRow((RecyclerView) row.getParent(), row);
    }

    /** A finger down and up on the middle of this row of the list. */
    public static void tapRow(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the nearest view around the text that listens for taps. */
    public static void tap(Activity activity, String text) {
        View view = text(activity, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** Answers the request {@code from} made last with this result. */
    public static void answer(Activity from, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, resultCode, data);
    }

    /** A file of this many bytes in the given folder. */
    public static File file(File folder, String name, int size) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** A content provider of the device (contacts, photos) that is only asked for its rows. */
    public abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The notifications the app has posted and not cancelled. */
    public static List<Notification> postedNotifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}
