package com.renvitec.doctor.views.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renvitec.doctor.mvvm.app.AppActivity;

/**
 * A screen with no content that closes at once: started over the app's open screens (when a link
 * arrives before home exists) it brings them back to the front.
 */
public class EmptyActivity extends AppActivity {

    public static void launch(Activity activity, String from) {
        activity.startActivity(new Intent(activity, EmptyActivity.class).putExtra("from", from));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
