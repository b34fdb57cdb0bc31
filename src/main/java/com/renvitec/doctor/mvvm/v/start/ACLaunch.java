/*
 * Acts as the app's entry screen. If the launch router handles the start, the screen stops before
 * it builds any UI. Otherwise it lays out the screen, calls ConfigManager.fetchValues and observes
 * the VMLaunch view model. The ad image appears whenever a non-empty URL arrives, and the first
 * online value decides the next screen, after which this screen closes.
 */
package com.renvitec.doctor.mvvm.v.start;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.framework.WMRouter;
import com.renvitec.doctor.mvvm.app.AppActivity;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.mvvm.vm.start.VMLaunch;
import com.renvitec.doctor.views.home.HomeActivity;

/**
 * The launcher: serves a wemaydoc:// link when the app is already open; otherwise shows the ad
 * while the stored session is checked, then opens home (online) or the login screen.
 */
public class ACLaunch extends AppActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the router returns true, nothing else in onCreate runs: no layout is set, no view
        // model is created and no observers are registered.
        if (WMRouter.INSTANCE.routeLaunch(this)) {
            return;
        }
        setContentView(R.layout.activity_launch);
        ConfigManager.fetchValues();

        VMLaunch viewModel = ViewModelProviders.of(this).get(VMLaunch.class);
        final ImageView adImage = findViewById(R.id.image_ad);
        viewModel.getAds().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String ad) {
                // Null or empty ad URLs are skipped, and the image view keeps whatever the layout
                // shows.
                if (!TextUtils.isEmpty(ad)) {
                    ImageLoader.getInstance().getLoader().load(ad, adImage, 0, 0, null);
                }
            }
        });
        viewModel.getOnline().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean online) {
                // Boolean.TRUE.equals treats both null and false as offline, so either one sends
                // the user to login.
                if (Boolean.TRUE.equals(online)) {
                    HomeActivity.start(ACLaunch.this, 0);
                } else {
                    AppNavigator.toLogin(ACLaunch.this);
                }
                // Finishing in both branches takes the launcher off the back stack, so Back does
                // not return to it.
                finish();
            }
        });
    }

    @Override
    protected String getPageName() {
        return "启动页";
    }
}
