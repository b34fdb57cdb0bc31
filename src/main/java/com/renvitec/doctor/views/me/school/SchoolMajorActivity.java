/*
 * Lists the majors of the chosen school; a tap saves the school with that major on the profile and
 * returns to the profile, which shows it.
 */
package com.renvitec.doctor.views.me.school;

import android.app.Activity;
import android.os.Bundle;

import com.renvitec.doctor.framework.LoadingCallback;
import com.renvitec.doctor.models.entity.MajorListResult;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;

import java.util.HashMap;
import java.util.Map;

public class SchoolMajorActivity extends SchoolStepActivity {
    private final SchoolMajorAdapter adapter = new SchoolMajorAdapter();

    /**
     * type and grade say what is picked here (1: a major, for grade 5, a current student).
     */
    public static void start(Activity activity, int type, int grade, String schoolCode, String educationId) {
        start(activity, SchoolMajorActivity.class, schoolCode, educationId);
    }

    @Override
    protected String getPageName() {
        return "专业选择";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initList("选择专业", adapter);
        loadMajors();
    }

    @Override
    protected void onItemClick(int position) {
        saveSchool("majorCode", adapter.getItem(position).code);
    }

    private void loadMajors() {
        showLoading();
        Map<String, String> param = new HashMap<>(1);
        param.put("schoolCode", getSchoolCode());
        NetRequest.get("/me/school_majors", param, new LoadingCallback<MajorListResult>(this, true) {
            @Override
            protected void onSuccess(MajorListResult info) {
                adapter.setMajors(info.mBeanList);
            }
        });
    }
}
