/*
 * Settings screen with about, help and logout rows, plus developer and H5 test rows that work only
 * in dev mode. onCreate makes the activity the click listener for each row, and onClick dispatches
 * by view id. About opens AboutActivity, help opens the configured help page, and logout signs the
 * Umeng profile off and then calls the AuthenticationPresenter created in onCreate.
 */
package com.renvitec.doctor.views.me.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.mvvm.comment.config.CommentManager;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.presenters.account.AuthenticationPresenter;
import com.renvitec.doctor.wiget.TopNavigation;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate with this activity and used only by the logout row.
     */
    private AuthenticationPresenter presenter;
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        presenter = new AuthenticationPresenter(this);

        TopNavigation navigationBar = findView(R.id.navigation);
        findView(R.id.text_about).setOnClickListener(this);
        findView(R.id.text_help).setOnClickListener(this);
        findView(R.id.text_logout).setOnClickListener(this);

        navigationBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // Outside dev mode the developer rows get no listener and keep their layout visibility, so
        // their onClick cases are never reached.
        if (CommentManager.isDevMode()) {
            View developerView = findView(R.id.text_developer);
            View h5View = findView(R.id.text_h5);
            developerView.setVisibility(View.VISIBLE);
            h5View.setVisibility(View.VISIBLE);
            developerView.setOnClickListener(this);
            h5View.setOnClickListener(this);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.text_about:
                AboutActivity.start(this);
                break;
            case R.id.text_help:
                // Config may lack the help URL; the tap is then ignored.
                String url = ConfigManager.getUrl("user_helper");
                if (url != null)
                    AppNavigator.openWebPage(this, "帮助与反馈", url, null, null);
                break;
            case R.id.text_logout:
                // The analytics profile is signed off before the presenter's logout is started.
                MobclickAgent.onProfileSignOff();
                presenter.logout();
                break;
            case R.id.text_developer:
                AppNavigator.openDeveloperPage(this);
                break;
            case R.id.text_h5:
                // Fixed test page, reachable only through the dev-mode row.
                AppNavigator.openWebPage(this, "H5测试页面", "http://dev1.m.doctorapp.example/temps/doctor_sdk_test.html", null, null);
                break;
            default:
                break;
        }
    }
    @Override
    protected String getPageName() {
        return "设置";
    }
}
