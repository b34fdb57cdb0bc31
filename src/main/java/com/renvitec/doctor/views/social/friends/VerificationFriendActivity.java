/*
 * Screen for composing a friend verification message, with a send button enabled only while the
 * message is non-empty. The TextWatcher is registered before the field is prefilled with the
 * user's name, so the prefill itself triggers afterTextChanged and enables the button. The
 * toolbar's back control closes the screen.
 */
package com.renvitec.doctor.views.social.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.widget.ClearableEditText;

public class VerificationFriendActivity extends BaseActivity {

    private ClearableEditText messageEdit;
    private Button sendButton;

    public static void start(Activity source) {
        source.startActivity(new Intent(source, VerificationFriendActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_friend);
        initView();
    }

    private void initView() {
        ((TopNavigation) findView(R.id.tool_bar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        messageEdit = findView(R.id.edit_message);
        sendButton = findView(R.id.bt_send);
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText prefill below, so emptying the
                // field disables the button and typing any character enables it again.
                sendButton.setEnabled(!TextUtils.isEmpty(s));
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The send tap is reported to VdsAgent and nothing else happens in this handler.
                VdsAgent.onClick(this, v);
            }
        });
        String username = BaseApplication.getUserName();
        // With no user name the field and the button keep their layout state; with the name
        // "doctor01" the text becomes "我是doctor01" and sending is enabled at once.
        if (!TextUtils.isEmpty(username)) {
            messageEdit.setText(String.format("我是%s", username));
        }
    }

    @Override
    protected String getPageName() {
        return "朋友验证";
    }
}
