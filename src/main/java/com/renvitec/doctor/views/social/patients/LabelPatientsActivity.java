/*
 * Lists the patients under one label, paging them from the /circle/tag_group_patients endpoint
 * into a pull-to-refresh list. start() packs the label id and name into the intent. onCreate reads
 * the id, and initViews shows the name as the title and attaches a refresh handler that calls
 * loadPatients for page 1 or for the next page. loadPatients sends pageNum, pageSize and groupId,
 * and its callback uses the requested page number to decide whether to replace or append rows,
 * sharing currentPage with the handler. Tapping a row opens PatientInfoActivity for that patient's
 * weimaihao.
 */
package com.renvitec.doctor.views.social.patients;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.models.label.LabelPatientPage;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.utils.StringUtils;
import com.renvitec.doctor.views.wemay.patient.PatientInfoActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.DensityUtils;
import com.renvitec.ui_library.utils.ItemDivider;
import com.renvitec.ui_library.utils.ViewHolder;
import com.renvitec.ui_library.widget.SuperRefreshLayout;
import com.renvitec.ui_library.widget.ToastHelper;
import com.lorritor.support.rxintegration.transform.HeadImageTransformation;
import com.squareup.picasso.Transformation;

import java.util.List;
import java.util.Map;

/**
 * 标签下的患者
 */
public class LabelPatientsActivity extends BaseActivity {
    /**
     * Intent extra keys, written by start() and read back in onCreate and initViews.
     */
    private static final String EXTRA_LABEL_ID = "label_id";
    private static final String EXTRA_LABEL_NAME = "label_name";
    private SuperRefreshLayout refreshLayout;
    private View emptyView;
    private LabelPatientsAdapter adapter;
    /**
     * Last page shown. Load-more requests currentPage + 1, and the callback advances it only after
     * a later page arrives with info.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Sent as groupId with every request; onCreate replaces it with the intent extra.
     */
    private String labelId = "";

    /**
     * Builds the intent with both extras under the keys that onCreate and initViews read, then
     * starts the activity from the given context.
     */
    public static void start(Context context, String labelId, String labelName) {
        Intent intent = new Intent(context, LabelPatientsActivity.class);
        intent.putExtra(EXTRA_LABEL_ID, labelId);
        intent.putExtra(EXTRA_LABEL_NAME, labelName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_patients);
        // Read before initViews, because initViews sets up the loading that sends labelId with
        // each request.
        labelId = getIntent().getStringExtra(EXTRA_LABEL_ID);
        initViews();
    }

    private void initViews() {
        TopNavigation navigation = findView(R.id.navigation);
        navigation.setTitle(StringUtils.nullToEmpty(getIntent().getStringExtra(EXTRA_LABEL_NAME)));
        refreshLayout = findView(R.id.refresh_layout);
        RecyclerView recyclerView = findView(R.id.recycler_view);
        emptyView = findView(R.id.empty_view);
        navigation.setNavigationOnClickListener(view -> LabelPatientsActivity.this.finish());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemDivider().setInsets(DensityUtils.dp2px(getApplication(), 70), 0, 0, 0));
        adapter = new LabelPatientsAdapter();

        refreshLayout.bindAdapter(recyclerView, adapter);
        refreshLayout.setOnRefreshHandler(new SuperRefreshLayout.OnRefreshHandler() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1. The callback sees this page number and replaces
                // the rows instead of appending.
                currentPage = 1;
                loadPatients(currentPage, pageSize);
            }

            @Override
            public void onLoadMore() {
                // currentPage is not changed here. The callback advances it on success, so a
                // failed page is requested again with the same number.
                loadPatients(currentPage + 1, pageSize);
            }
        });
        refreshLayout.startRefreshing();
    }

    /**
     * pageNum is final so the callback can read it. Comparing it with 1 is what decides between
     * replacing and appending rows.
     */
    private void loadPatients(final int pageNum, int pageSize) {
        Map<String, String> params = new ArrayMap<>();
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("groupId", labelId);
        NetRequest.request("/circle/tag_group_patients", params, new NetCallback<LabelPatientPage>() {
            @Override
            public void onResult(ApiResponse<LabelPatientPage> result) {
                // A null result is ignored, so neither the refresh indicator nor the load-more
                // state is updated.
                if (result != null) {
                    // Only resultCode 200 counts as success. Any other code ends the refresh for
                    // page 1 or marks load-more as failed, then shows the server's message as a
                    // toast.
                    if (200 == result.resultCode) {
                        if (1 == pageNum) {
                            refreshLayout.setRefreshing(false);
                            // With no info on page 1, the indicator stops but the previous rows
                            // and the empty view stay as they were.
                            if (null != result.info) {
                                // Here the server's hasMore flag decides load-more, not a page
                                // count.
                                refreshLayout.setHasMore(result.info.hasMore);
                                // The empty view shows when the patient list is null or has no
                                // entries.
                                emptyView.setVisibility(result.info.patients != null&& result.info.patients.size() >0 ? View.GONE :View.VISIBLE);
                                adapter.setData(result.info.patients);
                            }
                        } else {
                            if (null != result.info) {
                                // Advanced only when a later page comes back with info. For
                                // example, after page 2 arrives currentPage is 2, and the next
                                // load-more asks for page 3.
                                currentPage++;
                                refreshLayout.setHasMore(result.info.hasMore);
                                adapter.appendData(result.info.patients);
                            } else {
                                // A 200 response without info on a later page is treated as a load
                                // failure, and currentPage stays unchanged.
                                refreshLayout.setLoadError();
                            }
                        }
                    } else {
                        if (1 == pageNum) {
                            refreshLayout.setRefreshing(false);
                        } else {
                            refreshLayout.setLoadError();
                        }
                        ToastHelper.getInstance(LabelPatientsActivity.this).show(StringUtils.nullToEmpty(result.message));
                    }
                }
            }
        });
    }

    @Override
    protected String getPageName() {
        return "所有患者";
    }

    private class LabelPatientsAdapter extends SuperRefreshLayout.Adapter {
        /**
         * Holds the list from setData by reference; appendData grows that same list.
         */
        private List<LabelPatientPage.LabelPatient> patients;

        void setData(List<LabelPatientPage.LabelPatient> patients) {
            this.patients = patients;
            notifyDataSetChanged();
        }

        void appendData(List<LabelPatientPage.LabelPatient> patients) {
            // Appends only after setData has provided a list, and only when the new page has
            // patients. Any other call does nothing.
            if (this.patients != null && patients != null && !patients.isEmpty()) {
                this.patients.addAll(patients);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            return ViewHolder.createFromLayout(parent, R.layout.activity_all_patients_item);
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            ImageView imageViewHead = holder.findView(R.id.imageViewHead);
            TextView textViewName = holder.findView(R.id.textViewName);
            TextView textViewSex = holder.findView(R.id.textViewSex);
            TextView textViewLabels = holder.findView(R.id.textViewLabels);
            TextView textViewTime = holder.findView(R.id.textViewTime);

            final LabelPatientPage.LabelPatient labelPatient = patients.get(position);
            textViewName.setText(labelPatient.name);
            // sex is text here, so "女" with age 30 shows "女 30岁".
            textViewSex.setText(String.format("%s %s岁", labelPatient.sex, labelPatient.age));
            List<LabelPatientPage.LabelPatient.LabelPatientTag> tags = labelPatient.tags;
            if (tags != null) {
                StringBuilder builder = new StringBuilder();
                // Tag names are joined with an ASCII comma, so tags A, B and C give "A,B,C". An
                // empty list gives empty text, which hides the view below.
                for (int i = 0; i < tags.size(); i++) {
                    builder.append(tags.get(i).tagName);
                    if (i < tags.size() - 1) {
                        builder.append(",");
                    }
                }
                textViewLabels.setText(builder);
            } else {
                textViewLabels.setText("");
            }
            textViewLabels.setVisibility(TextUtils.isEmpty(textViewLabels.getText()) ? View.GONE : View.VISIBLE);

            // The fallback avatar is female only when sex equals "女"; any other value, null
            // included, uses the male image.
            int errorResId = "女".equals(labelPatient.sex) ? R.mipmap.ic_head_female : R.mipmap.ic_head_male;
            // Without a picture URL the fallback is set directly. Otherwise the loader fetches the
            // URL, gets the fallback image for both of its image arguments, and applies
            // HeadImageTransformation.
            if (TextUtils.isEmpty(labelPatient.headPicture)) {
                imageViewHead.setImageResource(errorResId);
            } else {
                ImageLoader.getInstance().getLoader().load(labelPatient.headPicture, imageViewHead, errorResId, errorResId,
                        new Transformation[]{new HeadImageTransformation()});
            }

            // Set on every bind, so a recycled row opens the patient it now shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到个人信息界面
                    PatientInfoActivity.start(LabelPatientsActivity.this,labelPatient.weimaihao,"");
                }
            });
            textViewTime.setText(StringUtils.nullToEmpty(labelPatient.time));
            // The time view is hidden whenever the time text is empty.
            textViewTime.setVisibility(TextUtils.isEmpty(textViewTime.getText()) ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getDataCount() {
            // Zero until setData supplies a non-null list.
            return patients == null ? 0 : patients.size();
        }
    }
}
