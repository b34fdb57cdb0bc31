/*
 * Shows a patient's profile, tags, remark and paged health records in one RecyclerView, and from
 * it lets the user open a chat, edit tags or remark, or open a record's web page. Pull-to-refresh
 * loads page 1 and endless scrolling loads the next page; both pass groupId and userId from the
 * launching intent to the presenter, which answers through onPatientInfoLoaded. The page counter
 * is shared by the two handlers and that callback, which rolls it back when a load fails. Tag and
 * remark edits come back through onActivityResult under request codes 11 and 22 and update the
 * held items in place.
 */
package com.renvitec.doctor.views.wemay.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.Decoration;
import com.renvitec.doctor.comm.item.EmptyItem;
import com.renvitec.doctor.comm.item.HealthRecordItem;
import com.renvitec.doctor.comm.item.LoadMoreItem;
import com.renvitec.doctor.comm.item.PatientProfileItem;
import com.renvitec.doctor.comm.item.RemarkItem;
import com.renvitec.doctor.comm.item.SectionTitleItem;
import com.renvitec.doctor.comm.item.TagItem;
import com.renvitec.doctor.comm.listener.EndlessRecyclerOnScrollListener;
import com.renvitec.doctor.comm.manager.EmptyItemManager;
import com.renvitec.doctor.comm.manager.HealthRecordItemManager;
import com.renvitec.doctor.comm.manager.LoadMoreBinder;
import com.renvitec.doctor.comm.manager.PatientProfileItemManager;
import com.renvitec.doctor.comm.manager.RemarkItemManager;
import com.renvitec.doctor.comm.manager.SectionTitleBinder;
import com.renvitec.doctor.comm.manager.TagItemManager;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.models.entity.PatientDetail;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.presenters.wemay.patient.PatientInfoPresenter;
import com.renvitec.doctor.presenters.wemay.patient.PatientInfoPresenterContract;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.widget.SuperRefreshLayout;
import com.lorritor.improve.listener.SafeClickListener;
import com.lorritor.multi.adapter.RecyclerAdapter;
import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.lorritor.multi.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * description：患者资料页面
 */
public class PatientInfoActivity extends BaseActivity implements PatientInfoView {

    private TopNavigation topNavigation;
    private SuperRefreshLayout refreshLayout;
    /**
     * One footer instance reused for every load; it is taken out and re-added so it always sits
     * after the last record.
     */
    private LoadMoreItem loadMoreItem;
    private RecyclerView recyclerView;

    private RecyclerAdapter adapter;
    private Decoration decoration;
    /**
     * The list handed to the adapter; onPatientInfoLoaded and onActivityResult change it and then
     * notify the adapter.
     */
    private List<Object> items;
    /**
     * Set from every loaded detail; the chat button acts only once both are non-empty.
     */
    private String patientNo;
    private String patientName;
    /**
     * Held so onActivityResult can update these rows without a reload; they are replaced on each
     * page-1 load.
     */
    private TagItem tagItem;
    private RemarkItem remarkItem;

    /**
     * Built with this view at field initialisation, so it exists before onCreate wires any
     * handler.
     */
    private PatientInfoPresenterContract presenter = new PatientInfoPresenter(this);

    //页码
    private int page = 1;

    /**
     * The patient number is stored under "userId" and the group id under "groupId"; every later
     * getStringExtra call must use these same keys.
     */
    public static void start(Context context, String patientNo, String groupId) {
        Intent intent = new Intent(context, PatientInfoActivity.class);
        intent.putExtra("userId", patientNo);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_info);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        topNavigation = findViewById(R.id.navigation);
        topNavigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Lets GrowingIO record the click before the back navigation runs.
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });

        refreshLayout = findViewById(R.id.super_refresh_layout);
        loadMoreItem = new LoadMoreItem(true, "正在加载更多");
        recyclerView = findViewById(R.id.recycle_view);
        findViewById(R.id.buttonNext).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Before the first successful load both values are null, so the button then does
                // nothing.
                if (!TextUtils.isEmpty(patientNo) && !TextUtils.isEmpty(patientName)) {
                    ImHelper.startChat(PatientInfoActivity.this, patientNo, patientName);
                }
            }
        });

        adapter = new RecyclerAdapter();
        decoration = new Decoration();
        // Every row gets a blank gap 10 high by default; onPatientInfoLoaded overrides chosen
        // positions through the styles map.
        decoration.setDefaultStyle(Decoration.DecorationStyle.BLANK_L0_R0_W0_H10);
        items = new ArrayList<>();
        adapter.setData(items);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);

        // Each item class that onPatientInfoLoaded adds to items has a binder registered here.
        adapter.register(PatientProfileItem.class, new PatientProfileItemManager());
        adapter.register(SectionTitleItem.class, new SectionTitleBinder());
        adapter.register(HealthRecordItem.class, new HealthRecordItemManager());
        adapter.register(LoadMoreItem.class, new LoadMoreBinder());
        adapter.register(TagItem.class, new TagItemManager());
        adapter.register(RemarkItem.class, new RemarkItemManager());
        adapter.register(EmptyItem.class, new EmptyItemManager());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder holder) {
                if (holder.getItem() instanceof HealthRecordItem) {
                    HealthRecordItem item = (HealthRecordItem) holder.getItem();
                    AppNavigator.openWebPage(PatientInfoActivity.this, "健康档案", item.url, null, null);
                } else if (holder.getItem() instanceof TagItem) {
                    // Request code 11 is matched by case 11 in onActivityResult.
                    AppNavigator.startEditTag(PatientInfoActivity.this, getIntent().getStringExtra("userId"), 11);
                } else if (holder.getItem() instanceof RemarkItem) {
                    // Passes the current remark, or "" when none is loaded, with request code 22
                    // for case 22 in onActivityResult.
                    AppNavigator.startEditRemark(PatientInfoActivity.this, getIntent().getStringExtra("userId"), remarkItem != null && !TextUtils.isEmpty(remarkItem.remark) ? remarkItem.remark : "", 22);
                }
            }
        });

        refreshLayout.setOnRefreshHandler(new SuperRefreshLayout.OnRefreshHandler() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes onPatientInfoLoaded clear and rebuild the whole list.
                page = 1;
                presenter.loadPatientInfo(getIntent().getStringExtra("groupId"), getIntent().getStringExtra("userId"), String.valueOf(page));
            }
        });

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; if the result is null,
                // onPatientInfoLoaded steps it back.
                page += 1;
                presenter.loadPatientInfo(getIntent().getStringExtra("groupId"), getIntent().getStringExtra("userId"), String.valueOf(page));
            }
        });

        refreshLayout.startRefreshing();
    }

    /**
     * Maps a row position to its decoration style; cleared on each page-1 load and refilled after
     * every load.
     */
    private ArrayMap<Integer, Decoration.DecorationStyle> styles = new ArrayMap<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results carrying data are handled; any other request code falls through
        // the switch.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 11:
                    String tagStr = data.getStringExtra("tag_str");
                    if (tagStr != null) {
                        // The tag row is changed in place and only its position is redrawn.
                        tagItem.tags = tagStr;
                        adapter.notifyItemChanged(items.indexOf(tagItem));
                    }
                    break;
                case 22:
                    String remark = data.getStringExtra("remark");
                    if (remark != null) {
                        remarkItem.remark = remark;
                        adapter.notifyItemChanged(items.indexOf(remarkItem));
                    }
                    break;
            }
        }
    }

    /**
     * A null detail stops the spinner and leaves the current list as it is; a failed later page
     * is asked for again on the next load-more.
     */
    @Override
    public void onPatientInfoLoaded(PatientDetail detail) {
        if (detail == null) {
            refreshLayout.setRefreshing(false);
            // For example, a load-more that moved page from 2 to 3 and failed sets it back to 2,
            // so the next scroll asks for page 3 again.
            if (page > 1) page--;
            return;
        }

        patientNo = detail.weimaihao;
        patientName = detail.xingming;
        // Page 1 rebuilds a fixed header of five rows at positions 0 to 4: profile, tag title,
        // tags, remark title, remark.
        if (page == 1) {
            items.clear();
            styles.clear();
            items.add(new PatientProfileItem(detail));
            items.add(new SectionTitleItem("标签"));
            // Joins tag names with a full-width comma; tags A, B and C become "A，B，C", and no tags
            // give an empty string.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < detail.tags.size(); i++) {
                builder.append(detail.tags.get(i).tagName);
                if (i < detail.tags.size() - 1) {
                    builder.append("，");
                }
            }
            items.add((tagItem = new TagItem(builder.toString())));
            items.add(new SectionTitleItem("备注"));
            items.add((remarkItem = new RemarkItem(detail.remark)));
        }

        List<PatientDetail.HealthRecord> healthRecords = detail.health;
        refreshLayout.setRefreshing(false);

        // The footer is removed before records are appended, so the new records go above it and it
        // is re-added last.
        items.remove(loadMoreItem);
        if (healthRecords.size() > 0) {
            if (page == 1) {
                // The records title is added only on page 1, at position 5 after the header.
                items.add(new SectionTitleItem("病历资料"));
            }
            for (int i = 0, size = healthRecords.size(); i < size; i++) {
                PatientDetail.HealthRecord record = healthRecords.get(i);
                items.add(new HealthRecordItem(record));
            }
            // With more pages the footer shows a loading state. With no more pages an end-of-list
            // footer is added only when the list has at least 12 rows. Page 1 with 6 records gives
            // 5 + 1 + 6 = 12 rows, so the footer is added; with 5 records there are 11 rows and no
            // footer.
            if (detail.isMore) {
                loadMoreItem.loading = true;
                loadMoreItem.text = "正在加载更多";
                items.add(loadMoreItem);
            } else if (items.size() >= 12) {
                items.remove(loadMoreItem);
                loadMoreItem.loading = false;
                loadMoreItem.text = "我也是有底线的";
                items.add(loadMoreItem);
            }
        } else {
            if (page == 1) {
                // A first page with no records shows the empty placeholder at position 5 instead
                // of a records title.
                items.add(new EmptyItem(R.mipmap.bg_ziliaoquesheng, "暂无病历资料"));
            } else {
                // A later page with no records still updates the footer, with the same rules as
                // above.
                if (detail.isMore) {
                    loadMoreItem.loading = true;
                    loadMoreItem.text = "正在加载更多";
                    items.add(loadMoreItem);
                } else if (items.size() >= 12) {
                    items.remove(loadMoreItem);
                    loadMoreItem.loading = false;
                    loadMoreItem.text = "我也是有底线的";
                    items.add(loadMoreItem);
                }
            }
        }

        // Positions 0 to 5, the header rows and then the records title or empty placeholder, get
        // no gap.
        styles.put(0, Decoration.DecorationStyle.EMPTY);
        styles.put(1, Decoration.DecorationStyle.EMPTY);
        styles.put(2, Decoration.DecorationStyle.EMPTY);
        styles.put(3, Decoration.DecorationStyle.EMPTY);
        styles.put(4, Decoration.DecorationStyle.EMPTY);
        styles.put(5, Decoration.DecorationStyle.EMPTY);
        // On the last page, the final row loses its gap; with 12 or more rows the row before it
        // does too. For example, with 13 rows, positions 11 and 12 are set.
        if (!detail.isMore) {
            if (items.size() >= 12) {
                styles.put(items.size() - 2, Decoration.DecorationStyle.EMPTY);
            }
            styles.put(items.size() - 1, Decoration.DecorationStyle.EMPTY);
        }
        // The styles are applied after all rows are in place, and the full data-set notify then
        // redraws every row.
        decoration.setPositionStyles(styles);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getPageName() {
        return "医患圈-群聊-患者资料";
    }
}
