/*
 * Shows a doctor's VIP patients in a list. onCreate binds the views, then asks MyPatientPresenter
 * for the patients, and the presenter hands them back through showPatients, which toggles the
 * empty view and passes the list to the inner adapter. The adapter keeps the list it was last
 * given and draws each row from it. A touch listener on the list maps a tapped position back to
 * that same list to open the patient's info page. The action button is shown only when the stored
 * user type is "0", and it opens the visiting card screen.
 */
package com.renvitec.doctor.views.social.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.doctor.OnRecyclerViewItemClickListener;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.models.entity.PatientListData;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.presenters.vip.MyPatientPresenter;
import com.renvitec.doctor.utils.StringUtils;
import com.renvitec.doctor.views.wemay.patient.PatientInfoActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.DensityUtils;
import com.renvitec.ui_library.utils.ItemDivider;
import com.lorritor.improve.listener.SafeClickListener;
import com.lorritor.support.rxintegration.transform.HeadImageTransformation;
import com.squareup.picasso.Transformation;

import java.util.List;

/**
 * <p>
 * 我的VIP患者
 */
public class VipPatientActivity extends BaseActivity implements VipPatientView {

    private TopNavigation navigation;
    private View emptyView;
    private View actionButton;
    private RecyclerView recyclerView;
    private VipPatientAdapter adapter;
    /**
     * Built at construction with this activity as its view, so the presenter can call showPatients
     * back on it.
     */
    private MyPatientPresenter presenter = new MyPatientPresenter(this);

    public static void start(Activity context) {
        context.startActivity(new Intent(context, VipPatientActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_patient);
        initViews();
        // Loading must follow initViews, because showPatients writes to emptyView and adapter,
        // which stay null until initViews assigns them.
        loadData();
    }

    /**
     * <P>初始化视图</p>
     *
     */
    private void initViews() {
        navigation = findViewById(R.id.navigation);
        navigation.setNavigationOnClickListener(this::onNavigationClick);

        emptyView = findViewById(R.id.empty_view);

        actionButton = findView(R.id.button);

        // The button's visibility is decided once here from the stored user info and is not
        // checked again while the activity lives.
        if ("0".equals(BaseApplication.getUserInfo().userType)) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        actionButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                AppNavigator.openVisitingCard(VipPatientActivity.this, false);
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each divider is inset 70dp on its left side only, converted to pixels for the screen's
        // density; the other three insets are zero.
        recyclerView.addItemDecoration(
                new ItemDivider()
                        .setInsets(DensityUtils.dp2px(this, 70), 0, 0, 0)
                        .setDividerColor(ContextCompat.getColor(this, R.color.color_e8e8e8))
        );
        adapter = new VipPatientAdapter();
        recyclerView.setAdapter(adapter);

        // Clicks come from one touch listener instead of per-row listeners, and the reported
        // position indexes the adapter's current list, so it must match the data last passed to
        // setPatients.
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            protected void onItemClick(@NonNull RecyclerView.ViewHolder holder, int position) {
                PatientListData.PatientItem item = adapter.getPatient(position);
                PatientInfoActivity.start(VipPatientActivity.this, item.weimaihao, "");
            }
        });
    }

    /**
     * Hooked up as a method reference in initViews, so the navigation icon acts like the system
     * back key.
     */
    final void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * <p>加载数据</p>
     *
     */
    private void loadData() {
        presenter.loadPatients();
    }

    @Override
    public void showPatients(List<PatientListData.PatientItem> patients) {
        // A null list and an empty list are treated alike: both show the empty view, and the
        // adapter then reports zero rows.
        emptyView.setVisibility((patients == null || patients.size() == 0) ? View.VISIBLE : View.GONE);
        adapter.setPatients(patients);
    }

    @Override
    protected String getPageName() {
        return "VIP患者页面";
    }

    /**
     * Keeps the caller's list reference as given, and getItemCount counts a null list as zero
     * rows.
     */
    private class VipPatientAdapter extends RecyclerView.Adapter {

        private List<PatientListData.PatientItem> patients;

        public void setPatients(List<PatientListData.PatientItem> patients) {
            this.patients = patients;
            // A full refresh is used because the whole list is replaced at once.
            notifyDataSetChanged();
        }

        PatientListData.PatientItem getPatient(int position) {
            return patients.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_patient, parent, false);
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract, and
            // child views are looked up again on every bind instead of being cached in the holder.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // An empty avatar string is handed to the loader as null, and the same male head
            // drawable is given for both resource arguments.
            View itemView = holder.itemView;
            final ImageView headView = itemView.findViewById(R.id.image_view_head);
            TextView nameText = itemView.findViewById(R.id.text_view_name);
            TextView timeText = itemView.findViewById(R.id.text_view_time);
            TextView flagText = itemView.findViewById(R.id.text_view_flag);
            //标签
            TextView textViewLabels = itemView.findViewById(R.id.textViewLabels);
            //年龄，性别信息
            TextView textViewSex = itemView.findViewById(R.id.textViewSex);
            //数据填充
            PatientListData.PatientItem item = patients.get(position);
            // 加载头像
            ImageLoader.getInstance().getHttpClient().display(
                    TextUtils.isEmpty(item.avator) ? null : item.avator,
                    headView,
                    R.mipmap.ic_head_male,
                    R.mipmap.ic_head_male,
                    new Transformation[]{new HeadImageTransformation()});
            nameText.setText(StringUtils.nullToEmpty(item.name));
            timeText.setText(StringUtils.nullToEmpty(item.visitDate));

            //标签值的设置
            if (item.tagGroupsBeans != null) {
                // Tag names are joined with a full-width comma and no trailing separator, so tags
                // A, B and C give "A，B，C", while an empty tag list yields an empty string.
                StringBuilder labelsTagName = new StringBuilder();
                for (int i = 0; i < item.tagGroupsBeans.size(); i++) {
                    labelsTagName.append(item.tagGroupsBeans.get(i).tagName);
                    if (i < item.tagGroupsBeans.size() - 1) {
                        labelsTagName.append("，");
                    }
                }
                textViewLabels.setText(labelsTagName);
            } else {
                textViewLabels.setText("");
            }
            // Hidden whenever the joined text is empty, which covers both a null tag list and an
            // empty one.
            textViewLabels.setVisibility(TextUtils.isEmpty(textViewLabels.getText()) ? View.GONE : View.VISIBLE);
            //根据性别展示信息
            textViewSex.setText(StringUtils.nullToEmpty((1 == item.sex ? "男 " : (2 == item.sex ? "女 " : "")) + item.age + "岁"));
            //病情信息的展示
            flagText.setText(StringUtils.nullToEmpty(item.tag));
            // The condition tag is hidden when empty. The line above puts sex before age: sex 1
            // gives "男 ", sex 2 gives "女 ", and any other value gives nothing, so sex 2 with age
            // 30 reads "女 30岁".
            flagText.setVisibility(TextUtils.isEmpty(item.tag) ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // Zero rows until showPatients delivers a non-null list.
            return patients == null ? 0 : patients.size();
        }
    }
}
