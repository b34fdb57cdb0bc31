/*
 * Base for list-picking screens: a subclass builds its adapter, calls initList once to set up the
 * whole screen, and receives taps through onItemClick.
 */
package com.renvitec.doctor.framework;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvitec.doctor.OnRecyclerViewItemClickListener;
import com.renvitec.doctor.R;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.ItemDivider;

/**
 * A screen that lists names to pick one from (activity_select_hospital): a title with a back arrow
 * over the list; a tap on a row calls onItemClick with its position.
 */
public abstract class NamePickerActivity extends BaseActivity {

    /**
     * Must run before the screen's views are used, since it sets the content view that navigation
     * and recyclerView are found in.
     */
    protected void initList(String title, RecyclerView.Adapter adapter) {
        setContentView(R.layout.activity_select_hospital);
        TopNavigation navigation = (TopNavigation) findViewById(R.id.navigation);
        navigation.setTitle(title);
        navigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // 0xFFDBDBDB is an ARGB colour with full alpha, so the dividers are an opaque light grey.
        recyclerView.addItemDecoration(new ItemDivider().setDividerColor(0xFFDBDBDB));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            protected void onItemClick(@NonNull RecyclerView.ViewHolder vh, int position) {
                // Only the position is passed on; the subclass maps it to its own data.
                NamePickerActivity.this.onItemClick(position);
            }
        });
    }

    protected abstract void onItemClick(int position);
}
