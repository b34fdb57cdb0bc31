/*
 * The last step of setting the doctor's school, a major or a graduation year: the school and the
 * education record come in the extras, and saveSchool stores them with the pick, then returns to
 * the profile, which shows it.
 */
package com.renvitec.doctor.views.me.school;

import android.app.Activity;
import android.content.Intent;

import com.renvitec.doctor.framework.LoadingCallback;
import com.renvitec.doctor.framework.NamePickerActivity;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.utils.StringUtils;
import com.renvitec.doctor.views.me.person.PersonInfomationActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class SchoolStepActivity extends NamePickerActivity {
    private static final String EXTRA_SCHOOL_CODE = "schoolCode";
    private static final String EXTRA_EDUCATION_ID = "EducationId";

    static void start(Activity activity, Class<? extends SchoolStepActivity> step, String schoolCode, String educationId) {
        activity.startActivity(new Intent(activity, step)
                .putExtra(EXTRA_SCHOOL_CODE, schoolCode)
                .putExtra(EXTRA_EDUCATION_ID, educationId));
    }

    protected String getSchoolCode() {
        return getIntent().getStringExtra(EXTRA_SCHOOL_CODE);
    }

    /**
     * Saves the school with the pick (key: "majorCode" or "year").
     */
    protected void saveSchool(String key, String value) {
        showLoading();
        Map<String, String> param = new HashMap<>();
        param.put("schoolCode", getSchoolCode());
        param.put(key, value);
        param.put("educationId", StringUtils.nullToEmpty(getIntent().getStringExtra(EXTRA_EDUCATION_ID)));
        NetRequest.request("/me/update_school", param, new LoadingCallback<Object>(this) {
            @Override
            protected void onSuccess(Object info) {
                PersonInfomationActivity.start(SchoolStepActivity.this, true);
            }
        });
    }
}
