/*
 * Friend detail page whose toolbar offers back navigation and a menu. Any menu item tap opens a
 * bottom alert with a single delete action, and that action only shows a toast with its label.
 * After showing the alert, the listener reports it to the GrowingIO agent and returns true.
 */
package com.renvitec.doctor.views.social.friends;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.ui_library.widget.SuperRefreshLayout;
import com.renvitec.ui_library.widget.UIBottomAlert;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

public class FriendDetailActivity extends BaseActivity {

    private SuperRefreshLayout refreshLayout;

    public static void start(Activity source) {
        source.startActivity(new Intent(source, FriendDetailActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_detail);
        initView();
    }

    private void initView() {
        refreshLayout = findView(R.id.refresh_layout);
        final Toolbar toolbar = findView(R.id.tool_bar);
        // VdsAgent.onClick is called before finish() so the tap is reported while the activity is
        // still alive.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.home_my_menu);
        // The listener never checks item.getItemId(), so every item in home_my_menu leads to the
        // same delete prompt.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            @Instrumented
            public boolean onMenuItemClick(MenuItem item) {
                VdsAgent.onMenuItemClick(this, item);
                // The message and the single item are fixed strings; the item's handler only
                // toasts its label and changes no data.
                UIBottomAlert alert = UIBottomAlert.create(FriendDetailActivity.this, "同时将我从对方列表中删除")
                        .setItem1("删除好友", new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                showToast(RxViewInterface.ToastType.DEFAULT, "删除好友");
                            }
                        });
                alert.show();
                // GrowingIO tracking of the shown alert
                int shown;
                if (VdsAgent.isRightClass("com/renvitec/ui_library/widget/UIBottomAlert", "show", "()V",
                        "android/app/Dialog")) {
                    VdsAgent.showDialog((Dialog) alert);
                    shown = 1;
                } else {
                    shown = 0;
                }
                if (shown == 0 && VdsAgent.isRightClass("com/renvitec/ui_library/widget/UIBottomAlert", "show", "()V",
                        "android/widget/Toast")) {
                    VdsAgent.showToast((Toast) (Object) alert);
                    shown = 1;
                }
                if (shown == 0 && VdsAgent.isRightClass("com/renvitec/ui_library/widget/UIBottomAlert", "show", "()V",
                        "android/app/TimePickerDialog")) {
                    VdsAgent.showDialog((TimePickerDialog) (Object) alert);
                    shown = 1;
                }
                if (shown == 0 && VdsAgent.isRightClass("com/renvitec/ui_library/widget/UIBottomAlert", "show", "()V",
                        "android/widget/PopupMenu")) {
                    VdsAgent.showPopupMenu((PopupMenu) (Object) alert);
                }
                // Returning true tells Toolbar the click was consumed; the same result is passed
                // to VdsAgent.handleClickResult just before.
                VdsAgent.handleClickResult(new Boolean(true));
                return true;
            }
        });
    }

    @Override
    protected String getPageName() {
        return "详细资料";
    }
}
