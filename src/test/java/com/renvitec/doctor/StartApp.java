/*
 * Runs the whole app under Robolectric with real native drawing, with no assertions made. It saves
 * the stub server's address as the app's environment. It then builds the package's launch
 * activity, optionally carrying a link from the start.uri property. Each activity the app then
 * asks to start is taken from the application's or an already built screen's started-activity
 * queue and built in turn. This repeats until two seconds pass with no new screen, or thirty
 * seconds in all. The last screen still running is drawn to a PNG and its visible texts are
 * printed.
 */
package com.renvitec.doctor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitec.doctor.models.entity.ServerEnv;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (not a test; its name keeps it out of the test run):
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.uri=wemaydoc://...]
 * Starts the stub server on a free port, points the app at it, launches the launcher as the
 * system would (with the link as data, if given), follows the screens it opens until nothing
 * changes, then writes target/start-screen.png and prints the texts on the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The base URL carries the port the server ended up on, so it is read back from the server
        // rather than built here.
        StubServer server = StubServer.start(0);
        System.out.println("stub server at " + server.getBaseUrl());
        // Saved before the launcher is built so the environment is already in place when the first
        // screen starts.
        ConfigManager.saveServerEnv(new ServerEnv("本机", server.getBaseUrl()));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // An absent or empty start.uri leaves the launch intent without data, as a plain launcher
        // tap would.
        String uri = System.getProperty("start.uri", "");
        if (!uri.isEmpty()) {
            intent.setData(Uri.parse(uri));
        }

        // Every built screen is kept: a later start request may be queued on any of them, and the
        // screen reached is picked from this list at the end.
        List<Activity> screens = new ArrayList<>();
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        // quietSince starts at now, so the first pass always runs and builds the launcher. It is
        // reset on each new screen. The loop ends after 2000 ms with no new screen, or at the
        // 30-second cap even if screens keep opening.
        while (System.currentTimeMillis() - quietSince < 2000 && System.currentTimeMillis() < end) {
            if (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() takes the screen through create, start and resume, so its own start-up
                // work, including any further startActivity calls, runs here.
                screens.add(Robolectric.buildActivity(type, intent).setup().get());
                System.out.println("started " + type.getSimpleName());
                quietSince = System.currentTimeMillis();
            }
            // Idling the main looper runs posted work. The short real sleep gives requests on
            // other threads time to answer before the queues are read.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // The application's queue is read first, then each screen's in build order; the first
            // intent found wins and any others stay queued for a later pass.
            intent = shadowOf(app).getNextStartedActivity();
            for (Activity screen : screens) {
                if (intent == null) {
                    intent = shadowOf(screen).getNextStartedActivity();
                }
            }
        }

        // The last built screen that is not finishing counts as the one reached; e.g. a first
        // screen that starts a second and finishes itself leaves the second as top.
        Activity top = null;
        for (Activity screen : screens) {
            if (!screen.isFinishing()) {
                top = screen;
            }
        }
        System.out.println("screen reached: " + top.getClass().getName());
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Filled white first so areas the views leave transparent come out white in the PNG.
        bitmap.eraseColor(Color.WHITE);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        System.out.println("texts on the screen:");
        printTexts(decor);
        server.stop();
    }

    /**
     * Walks the tree depth-first, printing a shown TextView's text, or its hint in brackets when
     * the text is empty. isShown is false below any hidden ancestor, so a hidden group ends the
     * walk for all its children.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
