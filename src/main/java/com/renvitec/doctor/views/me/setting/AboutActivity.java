/*
 * Shows the about screen. It prints the installed version name and sends taps on its two text rows
 * either to the user agreement web page or to an app store listing for this package. The activity
 * itself listens for both rows, so onClick branches on the view id, while the navigation arrow
 * only finishes the screen.
 */
package com.renvitec.doctor.views.me.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.wiget.TopNavigation;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts the screen with an explicit intent; no extras are passed or read.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TopNavigation navigationBar = findView(R.id.navigation);
        findView(R.id.text_agreement).setOnClickListener(this);
        findView(R.id.text_grade).setOnClickListener(this);

        navigationBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // Looks up this app's own package; if PackageManager cannot find it, the stack trace is
        // printed and the version text keeps its layout default.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView textView = findView(R.id.text_version);
            // The fixed prefix is joined directly to versionName with no separator, e.g. "3.2.0"
            // is appended right after the prefix.
            textView.setText("示例医生版" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.text_agreement) {
            // The agreement URL comes from config; when the key is missing the tap does nothing.
            String url = ConfigManager.getUrl("user_protocol");
            if (url != null)
                AppNavigator.openWebPage(this, "用户协议", url, null, null);
        } else if (id == R.id.text_grade) {
            try {
                // The market scheme lets any installed store open the listing; if none can,
                // startActivity throws and the catch shows a toast instead.
                Uri marketUri = Uri.parse("market://details?id=" + this.getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(marketIntent);
            } catch (Exception e) {
                this.showToast(RxViewInterface.ToastType.DEFAULT, "暂未安装应用市场类软件");
            }
        }
    }
    @Override
    protected String getPageName() {
        return "关于示例";
    }
}
