/*
 * Takes the phone number passed by startForResult and offers three actions: resend the code by
 * SMS, request a voice code, or log in with the typed code. Every click shows loading and calls
 * VMVerification. Two observers hide loading again: one for the send results and one for the login
 * result. A good login connects IM, opens home, returns RESULT_OK to the caller and closes this
 * screen.
 */
package com.renvitec.doctor.mvvm.v.start;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.models.entity.LoginUserInfo;
import com.renvitec.doctor.mvvm.app.AppActivity;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.vm.start.VMVerification;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.third.push.PushHelper;
import com.renvitec.doctor.views.home.HomeActivity;

/**
 * Login, second step: the code sent to the phone (again by SMS or by voice), then login; a good
 * login opens home.
 */
public class ACVerification extends AppActivity implements View.OnClickListener {

    private String phone;
    private EditText codeEdit;
    private VMVerification viewModel;

    /**
     * The "phone" extra key must match the one read in onCreate. The request code comes back to
     * the caller in onActivityResult.
     */
    public static void startForResult(Activity activity, String phone, int requestCode) {
        Intent intent = new Intent(activity, ACVerification.class);
        intent.putExtra("phone", phone);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        // The same number is used both for the label and for every later request on this screen.
        phone = getIntent().getStringExtra("phone");
        ((TextView) findViewById(R.id.text_phone)).setText(getString(R.string.verification_sent, phone));
        codeEdit = findViewById(R.id.edit_code);
        findViewById(R.id.text_resend).setOnClickListener(this);
        findViewById(R.id.text_voice).setOnClickListener(this);
        findViewById(R.id.bt_login).setOnClickListener(this);

        viewModel = ViewModelProviders.of(this).get(VMVerification.class);
        // Both the SMS resend and the voice request report through this one LiveData, so both show
        // the same "sent" toast on success.
        viewModel.getVerifyResult().observe(this, new Observer<ApiResponse<Object>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Object> response) {
                showLoading(false);
                if (response.resultCode == 200) {
                    showToast(0, getString(R.string.verification_sent, phone));
                } else {
                    showToast(1, response.message);
                }
            }
        });
        viewModel.getLoginResult().observe(this, new Observer<ApiResponse<LoginUserInfo>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<LoginUserInfo> response) {
                showLoading(false);
                // Login needs both resultCode 200 and a non-null user info. A 200 response without
                // info is treated as a failure and shows the message.
                if (response.resultCode == 200 && response.info != null) {
                    ImHelper.connect();
                    HomeActivity.start(ACVerification.this, 0);
                    // The result is set before finish so that the caller receives RESULT_OK and
                    // closes the login screen as well.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    showToast(1, response.message);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (isDoubleClick()) {
            return;
        }
        // Loading is shown before the switch. Each of the three handled ids starts a request whose
        // observer hides it again. Any other id would leave the loading visible.
        showLoading(true);
        switch (v.getId()) {
            case R.id.text_resend:
                viewModel.sendVerifyCode(phone);
                break;
            case R.id.text_voice:
                viewModel.sendVoiceCode(phone);
                break;
            case R.id.bt_login:
                // The code is trimmed before it is sent. The push client id travels with the login
                // request.
                viewModel.login(phone, codeEdit.getText().toString().trim(), PushHelper.getClientId());
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "验证码";
    }
}
