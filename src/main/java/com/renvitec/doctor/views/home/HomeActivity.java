/*
 * Hosts the home screen: a fixed array of four fragments shown in a pager, with the bottom tab bar
 * as the way to switch between them. The tab to show comes from the start intent. start() asks for
 * a running instance to be reused (clear top, single top), so a later call arrives in onNewIntent,
 * where a negative index leaves the current tab as it is. On first creation a negative or missing
 * index picks the first tab. After the tabs are set up, any route the router is holding is
 * dispatched.
 */
package com.renvitec.doctor.views.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.WMRouter;
import com.renvitec.doctor.mvvm.app.AppActivity;
import com.renvitec.doctor.mvvm.v.news.FGNews;
import com.renvitec.doctor.views.me.MeFragment;
import com.renvitec.doctor.views.wemay.MessageFragment;
import com.renvitec.doctor.views.workbench.WorkbenchFragment;
import com.renvitec.ui_library.widget.BottomTabLayout;
import com.renvitec.ui_library.widget.HomeViewPager;

/**
 * Home: four tabs (工作台, 消息, 资讯, 我的) over a pager that only the tab bar moves.
 */
public class HomeActivity extends AppActivity {
    private static final String KEY_PAGE_INDEX = "key_page_index";

    /**
     * The fragments are created with the activity and handed to the pager by position, so tab i
     * always shows fragments[i].
     */
    private final Fragment[] fragments = {new WorkbenchFragment(), new MessageFragment(), new FGNews(), new MeFragment()};
    private BottomTabLayout tabLayout;

    /**
     * @param pageIndex the tab to show; -1 keeps the current one
     */
    public static void start(Context context, int pageIndex) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(KEY_PAGE_INDEX, pageIndex);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        final HomeViewPager viewPager = findViewById(R.id.view_pager);
        // A limit of length minus one, here 3, keeps all four pages alive once created, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                viewPager.setCurrentItem(position);
            }
        });
        int pageIndex = getIntent().getIntExtra(KEY_PAGE_INDEX, 0);
        // start(context, -1) on a fresh activity lands here and is clamped to tab 0.
        tabLayout.selectTab(pageIndex < 0 ? 0 : pageIndex);

        // This runs last, once the pager and tabs exist, so a pending route is handled on a screen
        // that is fully set up.
        WMRouter.INSTANCE.dispatchPendingRoute(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int pageIndex = intent.getIntExtra(KEY_PAGE_INDEX, -1);
        // A missing extra reads as -1, so an intent without an index keeps the tab the user was
        // on.
        if (pageIndex >= 0) {
            tabLayout.selectTab(pageIndex);
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
