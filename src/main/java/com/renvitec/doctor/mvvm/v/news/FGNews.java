/*
 * Hosts the news section as three tabs over a ViewPager of FGNewsType pages. The pages are built
 * in tab order with types "1", "2" and "3". Tab and pager are kept in step both ways: picking a
 * tab moves the pager, and swiping the pager selects the matching tab. Another screen can ask for
 * a starting sub-tab through a private SharedPreferences value that onResume reads and removes.
 */
package com.renvitec.doctor.mvvm.v.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.app.AppFragment;
import com.renvitec.ui_library.utils.HomeAdapter;

import java.util.ArrayList;
import java.util.List;

public class FGNews extends AppFragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * Preferences file and key shared by savePosition and onResume.
     */
    private static final String PREFS = "news_tab";
    private static final String KEY_POSITION = "position";

    private TabLayout tabLayout;

    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_news, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("今日必读"));
        tabLayout.addTab(tabLayout.newTab().setText("行业资讯"));
        tabLayout.addTab(tabLayout.newTab().setText("微脉大学"));
        viewPager = view.findViewById(R.id.view_pager);
        List<Fragment> fragments = new ArrayList<>();
        // Page order must match the tab order above, since tabs and pages are matched by index.
        fragments.add(FGNewsType.newInstance("1"));
        fragments.add(FGNewsType.newInstance("2"));
        fragments.add(FGNewsType.newInstance("3"));
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // rebuild the lists.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new HomeAdapter(getChildFragmentManager(), fragments));
        // Listeners are added after the adapter is set, so building the tabs and adapter does not
        // trigger them.
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Saves the sub-tab (0 今日必读, 1 行业资讯, 2 微脉大学) that the news tab shows the next time
     * it opens.
     */
    public static void savePosition(Context context, int position) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_POSITION, position).apply();
    }

    /**
     * A saved position is taken once, when the tab opens, and then forgotten, so the sub-tab the
     * user picks afterwards stays.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // -1 means nothing was saved; any negative value is ignored.
        int position = prefs.getInt(KEY_POSITION, -1);
        if (position >= 0) {
            prefs.edit().remove(KEY_POSITION).apply();
            setCurrentTab(position);
        }
    }

    public void setCurrentTab(int position) {
        // viewPager is null before onViewCreated, so an early call is ignored; the tab follows
        // through onPageSelected. For example, calling with 2 while page 0 shows moves the pager
        // to page 2, and onPageSelected(2) then selects the third tab.
        if(viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // false switches pages without the scroll animation.
        viewPager.setCurrentItem(tab.getPosition(), false);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        TabLayout.Tab tabAt = tabLayout.getTabAt(position);
        if (tabAt != null) {
            // Selecting an already selected tab only reaches onTabReselected, which does nothing,
            // so the two listeners do not keep calling each other.
            tabAt.select();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected String getPageName() {
        return "资讯";
    }
}
