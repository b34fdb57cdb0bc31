/*
 * Shows a customer-service layout whose top navigation icon acts as the back button; launch does
 * not start this activity itself but hands the context to ImHelper.openRobotChat.
 */
package com.renvitec.doctor.views.wemay.robot;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.wiget.TopNavigation;

public class WeimaiRobotActivity extends BaseActivity {

    /**
     * Callers that use launch reach the robot chat through ImHelper, not through an intent for
     * this activity.
     */
    public static void launch(Context context) {
        ImHelper.openRobotChat(context);
    }

    @Override
    protected String getPageName() {
        return "小脉助手";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        initNavigation();
    }

    private void initNavigation() {
        final TopNavigation navigation = (TopNavigation) findViewById(R.id.navigation);
        navigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
