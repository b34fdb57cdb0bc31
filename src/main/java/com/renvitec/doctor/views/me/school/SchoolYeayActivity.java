/*
 * Lists the graduation years, this year first; a tap saves the chosen school with that year on the
 * profile and returns to the profile, which shows it.
 */
package com.renvitec.doctor.views.me.school;

import android.app.Activity;
import android.os.Bundle;

import com.renvitec.doctor.wiget.NameListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SchoolYeayActivity extends SchoolStepActivity {
    /**
     * How many years the list goes back.
     */
    private static final int YEARS = 60;

    private final NameListAdapter<Integer> adapter = new NameListAdapter<Integer>() {
        @Override
        protected CharSequence getName(Integer year) {
            return year + "年";
        }
    };

    public static void start(Activity activity, String schoolCode, String educationId) {
        start(activity, SchoolYeayActivity.class, schoolCode, educationId);
    }

    @Override
    protected String getPageName() {
        return "毕业年份";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        List<Integer> years = new ArrayList<>(YEARS);
        for (int i = 0; i < YEARS; i++) {
            years.add(thisYear - i);
        }
        adapter.setItems(years);
        initList("毕业年份", adapter);
    }

    @Override
    protected void onItemClick(int position) {
        saveSchool("year", String.valueOf(adapter.getItem(position)));
    }
}
