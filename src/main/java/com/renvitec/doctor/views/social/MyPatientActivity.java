/*
 * Reuses the patient list screen of AllPatientsActivity unchanged, and only gives it the title
 * 我的患者 and its own page name.
 */
package com.renvitec.doctor.views.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renvitec.doctor.R;
import com.renvitec.doctor.views.social.patients.AllPatientsActivity;
import com.renvitec.doctor.wiget.TopNavigation;

/**
 * 我的患者: the doctor's patients, page by page, each opening the patient's profile.
 */
public class MyPatientActivity extends AllPatientsActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyPatientActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The title is set after super.onCreate, so it overrides whatever title the parent screen
        // has set.
        super.onCreate(savedInstanceState);
        ((TopNavigation) findViewById(R.id.navigation)).setTitle("我的患者");
    }

    @Override
    protected String getPageName() {
        return "我的患者";
    }
}
