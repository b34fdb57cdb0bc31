/*
 * Robolectric tests of RxHttpClient's image loading, which read the client's internal Picasso
 * state through reflection. The first checks that pauseOnScroll pauses requests with the given tag
 * while a RecyclerView scrolls and resumes them once it stops. The second checks that both display
 * overloads ask for ARGB_8888 bitmaps.
 */
package com.lorritor.support.rxintegration.client;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Set;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class RxHttpClientTest {

    private static Set<Object> pausedTags(RxHttpClient client) {
        // Walks client.picasso.dispatcher.pausedTags. Renaming any of these private fields breaks
        // the tests.
        return getField(getField(getField(client, "picasso"), "dispatcher"), "pausedTags");
    }

    @Test
    public void scrollingPausesTheClientsOwnImagesUntilIdle() {
        RxHttpClient client = new RxHttpClient.Builder(RuntimeEnvironment.getApplication())
                .setBaseUrl("http://127.0.0.1:8080/").build();
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        client.pauseOnScroll(list, "rows");

        list.smoothScrollBy(0, 100);
        // Waits for the tag to appear once scrolling has started, then, after the scroll is
        // stopped, for it to be gone.
        waitFor(() -> pausedTags(client).contains("rows"));
        list.stopScroll();
        waitFor(() -> !pausedTags(client).contains("rows"));
    }

    @Test
    public void imagesAreDecodedInFullColour() {
        RxHttpClient client = new RxHttpClient.Builder(RuntimeEnvironment.getApplication())
                .setBaseUrl("http://127.0.0.1:8080/").build();
        ImageView byDrawable = new ImageView(RuntimeEnvironment.getApplication());
        ImageView byResource = new ImageView(RuntimeEnvironment.getApplication());
        byDrawable.layout(0, 0, 40, 40);
        byResource.layout(0, 0, 40, 40);
        // The test inspects only the request queued for each view, so the images never need to
        // load.
        client.display("http://127.0.0.1:1/a.png", byDrawable, new ColorDrawable(), null);
        client.display("http://127.0.0.1:1/b.png", byResource, android.R.color.white, 0);

        // targetToAction maps each target view to its pending action, whose request holds the
        // bitmap config asked for.
        Map<Object, Object> actions = getField(getField(client, "picasso"), "targetToAction");
        assertEquals(Bitmap.Config.ARGB_8888, getField(getField(actions.get(byDrawable), "request"), "config"));
        assertEquals(Bitmap.Config.ARGB_8888, getField(getField(actions.get(byResource), "request"), "config"));
    }
}
