/*
 * First step of setting the doctor's school: the education level. A tap opens the school search
 * for that level (SchoolSearcActivity); the last step saves the school and returns to the profile.
 */
package com.renvitec.doctor.views.me.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitec.doctor.OnRecyclerViewItemClickListener;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.presenters.me.school.SchoolSearcActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.ItemDivider;

public class SchoolActivity extends BaseActivity {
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
        setContentView(R.layout.activity_select_hospital);
        TopNavigation navigation = (TopNavigation) findViewById(R.id.navigation);
        navigation.setTitle("选择学历");
        navigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new ItemDivider().setDividerColor(0xFFDBDBDB));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_select_hospital, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(R.id.textView)).setText(GRADES[position]);
            }

            @Override
            public int getItemCount() {
                return GRADES.length;
            }
        });
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            protected void onItemClick(@NonNull RecyclerView.ViewHolder vh, int position) {
                // no education record exists yet, so the save makes a new one
                SchoolSearcActivity.start(SchoolActivity.this, position + 1, null);
            }
        });
    }
}
