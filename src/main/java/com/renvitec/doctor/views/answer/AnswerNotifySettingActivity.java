/*
 * Shows one switch for new-question reminders, kept as the boolean ANSWER_NOTIFY in the private
 * SharedPreferences file "config", where a missing value counts as on. The switch is loaded from
 * the file when the screen opens and writes back on each change.
 */
package com.renvitec.doctor.views.answer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;

/**
 * 一问医答消息提醒设置：新问题提醒开关，存于 SharedPreferences "config" 的 ANSWER_NOTIFY
 */
public class AnswerNotifySettingActivity extends BaseActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AnswerNotifySettingActivity.class));
    }

    @Override
    protected String getPageName() {
        return "消息提醒";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_notify_setting);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow behaves like the system back key.
                onBackPressed();
            }
        });
        Switch notifySwitch = findViewById(R.id.switch_notify);
        // The stored value is set before the listener is attached, so showing it does not write it
        // back.
        notifySwitch.setChecked(getSharedPreferences("config", MODE_PRIVATE).getBoolean("ANSWER_NOTIFY", true));
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() saves in the background on every toggle; there is no save button or
                // confirmation.
                getSharedPreferences("config", MODE_PRIVATE).edit().putBoolean("ANSWER_NOTIFY", isChecked).apply();
            }
        });
    }
}
