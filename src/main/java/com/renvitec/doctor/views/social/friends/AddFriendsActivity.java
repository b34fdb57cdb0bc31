/*
 * Hub screen offering five ways to add contacts, with every row routed through one click handler
 * that dispatches on the view id. The scanner is the only screen started for a result, and
 * onActivityResult shows its text as a toast. The other rows open the friend detail page, the
 * contacts list, the user's own QR code page or the invitation share. The toolbar's back control
 * simply closes the screen.
 */
package com.renvitec.doctor.views.social.friends;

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
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.third.qrcode.view.CaptureActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

public class AddFriendsActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Activity source) {
        source.startActivity(new Intent(source, AddFriendsActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        findView(R.id.layout_qrcode).setOnClickListener(this);
        findView(R.id.layout_connect).setOnClickListener(this);
        findView(R.id.layout_scan).setOnClickListener(this);
        findView(R.id.layout_friend).setOnClickListener(this);
        findView(R.id.layout_doctor).setOnClickListener(this);
        ((TopNavigation) findView(R.id.tool_bar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.layout_doctor://邀请有礼
                // The invitation row opens sharing only when the config holds an "app_share"
                // value; a null value makes the tap do nothing.
                String shareUrl = ConfigManager.getUrl("app_share");
                if (null != shareUrl) {
                    AppNavigator.openWebPage(this, "邀请有礼", shareUrl, null, null);
                }
                break;

            case R.id.layout_friend:
                FriendDetailActivity.start(this);
                break;
            case R.id.layout_scan:
                // Request code 100 must match the check in onActivityResult, otherwise the scan
                // result is ignored.
                CaptureActivity.start(this, 100);
                break;

            case R.id.layout_qrcode:
                AppNavigator.openQrCode(this, true);
                break;
            case R.id.layout_connect:
                MaillistActivity.start(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan started with request code 100 is handled; cancelled or other
        // results fall through without any feedback. The scanned text is read from the
        // "result_string" extra and shown as a plain toast.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            showToast(RxViewInterface.ToastType.DEFAULT, data.getStringExtra("result_string"));
        }
    }

    @Override
    protected String getPageName() {
        return "添加朋友";
    }
}
