/*
 * Puts two chat fragments in a ViewPager, with a TabLayout above it. The pager's count and its tab
 * labels both come from TITLES. getItem builds the consulting fragment for position 0 and the
 * medical-circle fragment for any other position, and setupWithViewPager turns the page titles
 * into tabs.
 */
package com.renvitec.doctor.views.me.sevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.app.AppActivity;
import com.renvitec.doctor.wiget.TopNavigation;

/**
 * The service chats in two tabs: consulting (private) conversations and medical-circle (group)
 * conversations.
 */
public class ServiceConversationActivity extends AppActivity {

    /**
     * Each index in TITLES must match a page that getItem builds. A third title would be given a
     * second medical-circle fragment, because every position other than 0 gets one.
     */
    private static final String[] TITLES = {"咨询", "医聊圈"};

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ServiceConversationActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_conversation);
        TopNavigation navigation = findViewById(R.id.navigation);
        navigation.setTitle("服务会话");
        navigation.setNavigationOnClickListener(v -> onBackPressed());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A FragmentPagerAdapter calls getItem only when the fragment manager does not
                // already hold a fragment for that position.
                return position == 0 ? new ConsultingConversationFragment() : new MedicalCircleConversationFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The tabs are built from getPageTitle, and tab selection and paging follow each other
        // from then on.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected String getPageName() {
        return "服务会话";
    }
}
