/*
 * Lists the majors of the chosen school; a tap saves the school with that major on the profile and
 * returns to the profile, which shows it.
 */
package com.renvitec.doctor.views.me.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvitec.doctor.OnRecyclerViewItemClickListener;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.models.entity.MajorListResult;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.utils.StringUtils;
import com.renvitec.doctor.views.me.person.PersonInfomationActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.ItemDivider;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import java.util.HashMap;
import java.util.Map;

public class SchoolMajorActivity extends BaseActivity {
    private static final String EXTRA_SCHOOL_CODE = "schoolCode";
    private static final String EXTRA_EDUCATION_ID = "EducationId";

    private SchoolMajorAdapter adapter;
    private MajorListResult majors;

    /**
     * type and grade say what is picked here (1: a major, for grade 5, a current student).
     */
    public static void start(Activity activity, int type, int grade, String schoolCode, String educationId) {
        activity.startActivity(new Intent(activity, SchoolMajorActivity.class)
                .putExtra(EXTRA_SCHOOL_CODE, schoolCode)
                .putExtra(EXTRA_EDUCATION_ID, educationId));
    }

    @Override
    protected String getPageName() {
        return "专业选择";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hospital);
        TopNavigation navigation = (TopNavigation) findViewById(R.id.navigation);
        navigation.setTitle("选择专业");
        navigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new ItemDivider().setDividerColor(0xFFDBDBDB));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new SchoolMajorAdapter());
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            protected void onItemClick(@NonNull RecyclerView.ViewHolder vh, int position) {
                saveMajor(majors.mBeanList.get(position));
            }
        });
        loadMajors();
    }

    private void loadMajors() {
        showLoading();
        Map<String, String> param = new HashMap<>(1);
        param.put("schoolCode", getIntent().getStringExtra(EXTRA_SCHOOL_CODE));
        NetRequest.get("/me/school_majors", param, new NetCallback<MajorListResult>() {
            @Override
            public void onResult(ApiResponse<MajorListResult> response) {
                hideLoading();
                if (response.info == null) {
                    showToast(RxViewInterface.ToastType.ERROR, response.message);
                    return;
                }
                majors = response.info;
                adapter.setMajors(majors.mBeanList);
            }
        });
    }

    private void saveMajor(MajorListResult.MajorItem major) {
        showLoading();
        Map<String, String> param = new HashMap<>();
        param.put("schoolCode", getIntent().getStringExtra(EXTRA_SCHOOL_CODE));
        param.put("majorCode", major.code);
        param.put("educationId", StringUtils.nullToEmpty(getIntent().getStringExtra(EXTRA_EDUCATION_ID)));
        NetRequest.request("/me/update_school", param, new NetCallback<Object>() {
            @Override
            public void onResult(ApiResponse<Object> response) {
                hideLoading();
                if (response.resultCode != 200) {
                    showToast(RxViewInterface.ToastType.ERROR, response.message);
                    return;
                }
                PersonInfomationActivity.start(SchoolMajorActivity.this, true);
            }
        });
    }
}
