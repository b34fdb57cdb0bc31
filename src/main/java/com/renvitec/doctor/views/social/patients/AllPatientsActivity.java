/*
 * Shows a paged list of patients that MyPatientPresenter loads, with pull-to-refresh and load-more
 * handled by SuperRefreshLayout. The refresh handler asks the presenter for page 1 or for the next
 * page. The presenter answers through the PatientsView callbacks onPatientsLoaded and
 * onMorePatientsLoaded, which update the layout's state, the empty view and the adapter.
 * currentPage is shared between the handler and the callbacks: onRefresh resets it to 1, and it
 * advances only after a later page arrives without error. Tapping a row opens PatientInfoActivity
 * for that patient's weimaihao.
 */
package com.renvitec.doctor.views.social.patients;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.models.entity.PatientPage;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.presenters.patient.MyPatientPresenter;
import com.renvitec.doctor.utils.StringUtils;
import com.renvitec.doctor.views.wemay.patient.PatientInfoActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.DensityUtils;
import com.renvitec.ui_library.utils.ItemDivider;
import com.renvitec.ui_library.utils.ViewHolder;
import com.renvitec.ui_library.widget.SuperRefreshLayout;
import com.lorritor.improve.listener.SafeClickListener;
import com.lorritor.support.rxintegration.transform.HeadImageTransformation;
import com.squareup.picasso.Transformation;

import java.util.List;

/**
 * 所有患者
 */
public class AllPatientsActivity extends BaseActivity implements PatientsView {

    private SuperRefreshLayout refreshLayout;
    private View emptyView;
    private AllPatientsAdapter adapter;
    private MyPatientPresenter presenter;
    private View actionButton;
    /**
     * Last page shown. It starts at 0 and onRefresh sets it to 1; load-more asks for the page
     * after it.
     */
    private int currentPage;
    /**
     * Rows requested per page, passed with every load call.
     */
    private int pageSize = 10;

    @Override
    protected String getPageName(){
        return  "所有患者";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_patients);
        initViews();
    }

    private void initViews() {
        // Created first, because both refresh handler callbacks call into the presenter.
        presenter = new MyPatientPresenter(this);
        TopNavigation navigation = findView(R.id.navigation);
        refreshLayout = findView(R.id.refresh_layout);
        RecyclerView recyclerView = findView(R.id.recycler_view);

        emptyView = findView(R.id.empty_view);
        actionButton = findView(R.id.button);
        // The visiting-card button is shown only when the user type is "0"; for any other type it
        // is set to GONE and takes no space.
        actionButton.setVisibility("0".equals(BaseApplication.getUserInfo().userType) ? View.VISIBLE : View.GONE);
        actionButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                AppNavigator.openVisitingCard(AllPatientsActivity.this, false);
            }
        });
        navigation.setNavigationOnClickListener(v -> onBackClick(v));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider insets are 70dp on the first side and zero on the others; dp2px converts the
        // 70dp to pixels for this screen's density.
        recyclerView.addItemDecoration(new ItemDivider().setInsets(DensityUtils.dp2px(getApplication(), 70), 0, 0, 0));
        adapter = new AllPatientsAdapter();

        refreshLayout.bindAdapter(recyclerView, adapter);
        refreshLayout.setOnRefreshHandler(new SuperRefreshLayout.OnRefreshHandler() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 1, so the list is rebuilt from the first
                // page even after several load-mores.
                currentPage = 1;
                presenter.loadPatients(currentPage, pageSize);
            }

            @Override
            public void onLoadMore() {
                // Asks for the next page without changing currentPage. It is advanced in
                // onMorePatientsLoaded only on success, so a failed page is requested again with
                // the same number.
                presenter.loadPatients(currentPage + 1, pageSize);
            }
        });
        refreshLayout.startRefreshing();
    }

    final void onBackClick(View view) {
        finish();
    }

    @Override
    public void onPatientsLoaded(PatientPage patientPage) {
        refreshLayout.setRefreshing(false);
        // More pages exist while the returned page number is below the total: page 1 of 3 allows
        // load-more, and page 3 of 3 stops it. A null page turns load-more off.
        refreshLayout.setHasMore(patientPage != null && patientPage.currentPage < patientPage.totalPage);
        // The empty view is shown when the page, its list or the list's entries are missing, and
        // is hidden otherwise.
        emptyView.setVisibility(!(patientPage == null || patientPage.list == null || patientPage.list.isEmpty()) ? View.GONE: View.VISIBLE);
        // Replaces all rows. A null page passes null, which makes getDataCount return 0.
        adapter.setData(patientPage == null ? null : patientPage.list);
    }

    @Override
    public void onMorePatientsLoaded(PatientPage patientPage, boolean isError) {
        if (isError) {
            // On error, currentPage is left unchanged and the layout shows its load-error state.
            refreshLayout.setLoadError();
        } else {
            // Advanced before appending, so the next onLoadMore asks for the page after this one.
            currentPage++;
            refreshLayout.setHasMore(patientPage.currentPage < patientPage.totalPage);
            adapter.appendData(patientPage.list);
        }
    }

    private class AllPatientsAdapter extends SuperRefreshLayout.Adapter {
        /**
         * Holds the list given to setData by reference; appendData adds into that same list.
         */
        private List<PatientPage.PatientItem> patients;

        void setData(List<PatientPage.PatientItem> patients) {
            this.patients = patients;
            notifyDataSetChanged();
        }

        void appendData(List<PatientPage.PatientItem> patients) {
            // Rows are appended only when setData has already supplied a list and the new page has
            // items. Otherwise the call does nothing.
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
            TextView textViewTime = holder.findView(R.id.textViewTime);
            TextView textViewLabels = holder.findView(R.id.textViewLabels);
            final TextView textViewVip =holder.findView(R.id.textViewVip);

            final PatientPage.PatientItem patient = patients.get(position);
            textViewName.setText(patient.name);
            textViewVip.setText(StringUtils.nullToEmpty(patient.vipTagName));
            // Visibility follows the text just set, so a VIP tag with no text hides the view.
            textViewVip.setVisibility(TextUtils.isEmpty(textViewVip.getText().toString()) ? View.GONE :View.VISIBLE);

            textViewTime.setText(StringUtils.nullToEmpty(patient.focusTime));
            textViewTime.setVisibility(TextUtils.isEmpty(textViewTime.getText().toString()) ? View.GONE : View.VISIBLE);

            if (patient.tagGroupsBeans != null) {
                StringBuilder builder = new StringBuilder();
                // Joins tag names with a full-width comma between them, so tags A, B and C give
                // "A，B，C". An empty list gives empty text, and the view is hidden below.
                for (int i = 0; i < patient.tagGroupsBeans.size(); i++) {
                    builder.append(patient.tagGroupsBeans.get(i).tagName);
                    if (i < patient.tagGroupsBeans.size() - 1) {
                        builder.append("，");
                    }
                }
                textViewLabels.setText(builder);
            } else {
                textViewLabels.setText("");
            }
            textViewLabels.setVisibility(TextUtils.isEmpty(textViewLabels.getText()) ? View.GONE : View.VISIBLE);

            // Maps the numeric sex code: 1 gives "男 ", 2 gives "女 " and any other value gives
            // nothing. So sex 2 with age 30 shows "女 30岁".
            String sex = patient.sex == 1 ? "男 " : (patient.sex == 2 ? "女 " : "");
            textViewSex.setText(StringUtils.nullToEmpty(sex + patient.age + "岁"));
            // The fallback avatar is female only for sex 2; every other code uses the male image.
            int errorResId = patient.sex == 2 ? R.mipmap.ic_head_female : R.mipmap.ic_head_male;

            // With no picture URL the fallback is set directly. Otherwise the loader fetches the
            // URL, gets the fallback image for both of its image arguments, and applies
            // HeadImageTransformation.
            if (TextUtils.isEmpty(patient.headPicture)) {
                imageViewHead.setImageResource(errorResId);
            } else {
                ImageLoader.getInstance().getLoader().load(patient.headPicture, imageViewHead, errorResId, errorResId,
                        new Transformation[]{new HeadImageTransformation()});
            }
            // The listener is replaced on each bind, so a recycled row opens the patient it
            // currently shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到个人信息界面
                    PatientInfoActivity.start(AllPatientsActivity.this,patient.weimaihao,"");
                }
            });
        }

        @Override
        public int getDataCount() {
            // Zero before the first setData or after a null list, so the layout has no data rows
            // to show.
            return patients == null ? 0 : patients.size();
        }
    }
}
