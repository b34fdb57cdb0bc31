package com.lorritor.support.rxintegration.client;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class RxHttpClientTest {

    private static Set<Object> pausedTags(RxHttpClient client) {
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
        waitFor(() -> pausedTags(client).contains("rows"));
        list.stopScroll();
        waitFor(() -> !pausedTags(client).contains("rows"));
    }
}
