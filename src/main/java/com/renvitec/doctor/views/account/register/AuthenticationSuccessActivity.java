/*
 * Confirmation shown after verification; the skip flag from launch decides whether OK also opens
 * home and whether back is ignored.
 */
package com.renvitec.doctor.views.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.views.home.HomeActivity;
import com.lorritor.improve.listener.SafeClickListener;

public class AuthenticationSuccessActivity extends BaseActivity {

    public static final String EXTRA_SKIP = "skip";

    public static void launch(Activity context, boolean skip) {
        context.startActivity(new Intent(context, AuthenticationSuccessActivity.class)
                .putExtra(EXTRA_SKIP, skip));
    }

    private boolean skipMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_success);
        // Defaults to false here, unlike AuthenticationActivity, which treats a missing flag as
        // true.
        skipMode = getIntent().getBooleanExtra(EXTRA_SKIP, false);
        findView(R.id.text_ok).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (skipMode) {
                    // In skip mode the authentication screen has already finished, so OK opens
                    // home with argument 0 before closing.
                    HomeActivity.start(AuthenticationSuccessActivity.this, 0);
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In skip mode back is ignored, and only the OK button leaves the screen.
        if (!skipMode) {
            finish();
        }
    }

    @Override
    protected String getPageName() {
        return "认证完成";
    }
}
