/*
 * First step of setting the doctor's school: the education level. A tap opens the school search
 * for that level (SchoolSearcActivity); the last step saves the school and returns to the profile.
 */
package com.renvitec.doctor.views.me.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvitec.doctor.framework.NamePickerActivity;
import com.renvitec.doctor.presenters.me.school.SchoolSearcActivity;
import com.renvitec.doctor.wiget.NameListAdapter;

import java.util.Arrays;

public class SchoolActivity extends NamePickerActivity {
    /**
     * The levels in grade order: level i is grade i + 1. Grade 5, a current student, picks a major
     * instead of a graduation year.
     */
    private static final String[] GRADES = {"专科", "本科", "硕士研究生", "博士研究生", "在校学生"};

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SchoolActivity.class));
    }

    @Override
    protected String getPageName() {
        return "学历选择";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NameListAdapter<String> adapter = new NameListAdapter<String>() {
            @Override
            protected CharSequence getName(String grade) {
                return grade;
            }
        };
        adapter.setItems(Arrays.asList(GRADES));
        initList("选择学历", adapter);
    }

    @Override
    protected void onItemClick(int position) {
        // no education record exists yet, so the save makes a new one
        SchoolSearcActivity.start(this, position + 1, null);
    }
}
