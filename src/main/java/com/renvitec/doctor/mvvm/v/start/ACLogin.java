/*
 * Asks for the phone number and requests a verification code through VMLogin. The button click
 * shows loading and sends the trimmed number. The observer hides loading, then either opens
 * ACVerification for a result or shows the server's message. When ACVerification reports
 * RESULT_OK, this screen finishes too.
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

import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.app.AppActivity;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.vm.start.VMLogin;

/**
 * Login, first step: the phone number; a sent code opens the verification screen.
 */
public class ACLogin extends AppActivity {
    /**
     * This request code links the startForResult call in the observer to the check in
     * onActivityResult.
     */
    private static final int REQUEST_VERIFY = 1;

    private EditText phoneEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEdit = findViewById(R.id.edit_phone);

        final VMLogin viewModel = ViewModelProviders.of(this).get(VMLogin.class);
        viewModel.getVerifyResult().observe(this, new Observer<ApiResponse<Object>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Object> response) {
                // Loading is hidden first because every response, good or bad, ends the wait that
                // the click started.
                showLoading(false);
                // Only resultCode 200 counts as sent. Any other code shows the server's message as
                // an error toast, and the user stays on this screen.
                if (response.resultCode == 200) {
                    ACVerification.startForResult(ACLogin.this, phoneEdit.getText().toString(), REQUEST_VERIFY);
                } else {
                    showToast(1, response.message);
                }
            }
        });
        findViewById(R.id.bt_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDoubleClick drops a repeated tap, so no second request goes out and no second
                // loading state starts.
                if (isDoubleClick()) {
                    return;
                }
                showLoading(true);
                viewModel.sendVerifyCode(phoneEdit.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // logged in: home is open, so the login screen goes
        if (requestCode == REQUEST_VERIFY && resultCode == Activity.RESULT_OK) {
            // Other request codes, and cancelled results from the verification screen, leave the
            // login screen open.
            finish();
        }
    }

    @Override
    protected String getPageName() {
        return "登录";
    }
}
