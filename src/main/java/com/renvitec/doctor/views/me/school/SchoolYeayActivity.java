/*
 * Lists the graduation years, this year first; a tap saves the chosen school with that year on the
 * profile and returns to the profile, which shows it.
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
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.utils.StringUtils;
import com.renvitec.doctor.views.me.person.PersonInfomationActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.ItemDivider;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SchoolYeayActivity extends BaseActivity {
    private static final String EXTRA_SCHOOL_CODE = "schoolCode";
    private static final String EXTRA_EDUCATION_ID = "EducationId";
    /**
     * How many years the list goes back.
     */
    private static final int YEARS = 60;

    private final int thisYear = Calendar.getInstance().get(Calendar.YEAR);

    public static void start(Activity activity, String schoolCode, String educationId) {
        activity.startActivity(new Intent(activity, SchoolYeayActivity.class)
                .putExtra(EXTRA_SCHOOL_CODE, schoolCode)
                .putExtra(EXTRA_EDUCATION_ID, educationId));
    }

    @Override
    protected String getPageName() {
        return "毕业年份";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hospital);
        TopNavigation navigation = (TopNavigation) findViewById(R.id.navigation);
        navigation.setTitle("毕业年份");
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
                ((TextView) holder.itemView.findViewById(R.id.textView)).setText((thisYear - position) + "年");
            }

            @Override
            public int getItemCount() {
                return YEARS;
            }
        });
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            protected void onItemClick(@NonNull RecyclerView.ViewHolder vh, int position) {
                saveYear(thisYear - position);
            }
        });
    }

    private void saveYear(int year) {
        showLoading();
        Map<String, String> param = new HashMap<>();
        param.put("schoolCode", getIntent().getStringExtra(EXTRA_SCHOOL_CODE));
        param.put("year", String.valueOf(year));
        param.put("educationId", StringUtils.nullToEmpty(getIntent().getStringExtra(EXTRA_EDUCATION_ID)));
        NetRequest.request("/me/update_school", param, new NetCallback<Object>() {
            @Override
            public void onResult(ApiResponse<Object> response) {
                hideLoading();
                if (response.resultCode != 200) {
                    showToast(RxViewInterface.ToastType.ERROR, response.message);
                    return;
                }
                PersonInfomationActivity.start(SchoolYeayActivity.this, true);
            }
        });
    }
}
