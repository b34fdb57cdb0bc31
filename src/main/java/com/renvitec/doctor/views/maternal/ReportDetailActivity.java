/*
 * Shows one report: a row with the patient's details, the score and a FetalHeartView that plays
 * the report's recording, then a list of doctors' advice and an input for writing advice when none
 * exists yet. initViews asks the presenter for the detail of the "mid" extra. showDetail fills the
 * row and list, keeps the recording paths and uid, and asks for the record files; onFhrFilesReady
 * passes these to the heart view while the mask over it still shows. The presenter reports
 * progress through onStateChanged, and a state at or below 0 is what allows the files to be
 * requested. The heart view gets the activity's resume, pause, key presses and release.
 */
package com.renvitec.doctor.views.maternal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.models.entity.ReportDetailResponse;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.presenters.maternal.ReportPresenter;
import com.renvitec.doctor.views.maternal.sdk.FetalHeartView;
import com.renvitec.doctor.views.wemay.plugin.reply.QuickReplyActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.CommentAdapter;
import com.renvitec.ui_library.utils.ViewHolder;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportDetailActivity extends BaseActivity implements View.OnClickListener, ReportDetailView {

    private RecyclerView recyclerView;
    private TopNavigation toolbar;
    private FrameLayout bottomLayout;
    private TextView infoText;
    private TextView timeText;
    private TextView nameText;
    private TextView scoreText;
    private View headerView;
    private EditText tipEdit;
    private TextView diseaseText;
    private TextView descText;
    private ReportPresenter presenter;
    private String mid;
    private InputMethodManager inputMethodManager;
    private ReportDetailAdapter adapter;
    private FetalHeartView heartView;
    /**
     * Table entries for the report button, which opens ReportTableActivity only when this is
     * non-empty.
     */
    private ArrayList<String> tableList;
    /**
     * Advice object from the last detail response; the editor fills its report's desc and submits
     * it, and nothing is sent while it or its report is null.
     */
    private ReportDetailResponse.ReportAdvice advice;
    private View maskView;
    private String wavPath, fhrPath;
    private String uid;
    /**
     * Last value from onStateChanged, 0 at start and after onNewIntent. Record files are only
     * requested while it is 0 or below, and any value other than 1 hides the loading indicator.
     */
    private int state;

    public static void start(Activity activity, String mid, String name) {
        // With clear-top and single-top, an instance already in the task is brought forward,
        // clearing the activities above it. It gets the new extras in onNewIntent instead of a
        // second instance being created.
        activity.startActivity(new Intent(activity, ReportDetailActivity.class).putExtra("mid", mid).putExtra("name", name).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maternal_report_detail);
        initViews();
    }

    private void initViews() {
        toolbar = this.findView(R.id.tool_bar);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new ReportDetailAdapter());
        // Inflated once and shown as the adapter's last row; its child views are kept in fields so
        // showDetail can set them directly.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_maternal_report_detail_item2, recyclerView, false);
        scoreText = headerView.findViewById(R.id.text_score);
        nameText = headerView.findViewById(R.id.text_name);
        timeText = headerView.findViewById(R.id.text_time);
        infoText = headerView.findViewById(R.id.text_information);
        diseaseText = headerView.findViewById(R.id.text_disease);
        descText = headerView.findViewById(R.id.text_des);
        heartView = headerView.findViewById(R.id.heart_view);
        maskView = headerView.findViewById(R.id.view_mask);
        headerView.findViewById(R.id.text_report).setOnClickListener(this);
        headerView.findViewById(R.id.text_history).setOnClickListener(this);
        maskView.setOnClickListener(this);

        bottomLayout = findView(R.id.layout_bottom);
        tipEdit = findView(R.id.edit_tip);
        findView(R.id.text_tips).setOnClickListener(this);
        tipEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these actions submits; other actions return false so the editor's default
                // handling runs.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        String desc = v.getText().toString();
                        // Without an advice report the action is still consumed but nothing is
                        // sent; an empty text only shows a warning.
                        if (advice != null && advice.report != null) {
                            if (TextUtils.isEmpty(desc)) {
                                showToast(RxViewInterface.ToastType.WARNING, "请填写报告建议!");
                                return true;
                            }
                            advice.report.desc = desc;
                            presenter.submitAdvice(advice);
                            // Toggles the soft keyboard, which is open while typing, so here it
                            // closes.
                            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            return true;
                        }
                        return true;
                }
                return false;
            }
        });

        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        mid = getIntent().getStringExtra("mid");
        presenter = new ReportPresenter(this);
        presenter.loadDetail(mid);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        toolbar.setTitle(intent.getStringExtra("name"));
        recyclerView.scrollToPosition(0);
        // The new report's recording is fetched and played in place of the one shown so far.
        heartView.stopIfPlaying();
        // State goes back to 0 and the mask shows again, so showDetail for the new mid requests
        // its files and onFhrFilesReady accepts them.
        state = 0;
        maskView.setVisibility(View.VISIBLE);
        mid = intent.getStringExtra("mid");
        presenter.loadDetail(mid);
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void showDetail(ReportDetailResponse data) {
        // Both are replaced even when the new response leaves them null, which disables the report
        // button and advice submission.
        tableList = data.tableList;
        advice = data.advice;
        // A response without detailsResult.data leaves the header's texts as they are.
        if (data.detailsResult != null && data.detailsResult.data != null) {
            scoreText.setText("系统评分：" + data.detailsResult.data.score + "分");
            timeText.setText(data.detailsResult.data.uploaddate);
            nameText.setText(data.detailsResult.data.name);
            infoText.setText("" + data.detailsResult.data.age + "岁 / " + data.detailsResult.data.expectedDate + " / " + data.detailsResult.data.phone);
            // An empty history is replaced in the response object itself with the placeholder
            // before display.
            if (TextUtils.isEmpty(data.detailsResult.data.medicalhistory)) {
                data.detailsResult.data.medicalhistory = "暂无";
            }
            diseaseText.setText(String.format("疾病史：%s", data.detailsResult.data.medicalhistory));
            descText.setText(data.detailsResult.data.scoringDetails);
        }
        // updateItems is true only when the report has advice entries. Then the input bar is
        // hidden; otherwise it shows so the first advice can be written.
        boolean hasAdvice = adapter.updateItems(data);
        bottomLayout.setVisibility(hasAdvice ? View.GONE : View.VISIBLE);
        // Without data, the previous paths and uid remain, so the check below and the history link
        // still use them.
        if (data.detailsResult != null && data.detailsResult.data != null) {
            this.wavPath = data.detailsResult.data.wavpath;
            this.fhrPath = data.detailsResult.data.fhrpath;
            this.uid = data.detailsResult.data.uid;
        }
        // A reload while state is above 0, such as through reloadDetail, does not fetch the files
        // again.
        if (state <= 0 && !TextUtils.isEmpty(wavPath) && !TextUtils.isEmpty(fhrPath)) {
            presenter.loadRecords(wavPath, fhrPath, mid);
        }
    }

    @Override
    public void onFhrFilesReady(File wavPath, File fhrPath) {
        // Files are handed over only while the mask shows. Hiding it here turns any later delivery
        // into a no-op until onNewIntent shows the mask again.
        if (maskView.getVisibility() == View.VISIBLE) {
            maskView.setVisibility(View.GONE);
            heartView.loadRecord(wavPath, fhrPath);
        }
    }

    @Override
    public void onStateChanged(int state) {
        this.state = state;
        // Any state other than 1 ends the loading indicator that a tap on the mask starts.
        if (state != 1) {
            hideLoading();
        }
    }

    @Override
    public void reloadDetail() {
        // The heart view is left as it is; files are requested again only if state is still 0 or
        // below.
        presenter.loadDetail(mid);
        recyclerView.scrollToPosition(0);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.view_mask:
                // A tap on the mask retries the file request under the same conditions as
                // showDetail, showing a loading indicator until onStateChanged reports a state
                // other than 1.
                if (state <= 0 && !TextUtils.isEmpty(wavPath) && !TextUtils.isEmpty(fhrPath)) {
                    showLoading();
                    presenter.loadRecords(wavPath, fhrPath, mid);
                }
                break;
            case R.id.text_report:
                if (tableList != null && !tableList.isEmpty()) {
                    ReportTableActivity.start(this, tableList);
                }
                break;
            case R.id.text_history:
                if (!TextUtils.isEmpty(uid)) {
                    // The configured URL's "%uid" placeholder is replaced with the report's uid;
                    // nothing opens when the uid is empty or no URL is configured.
                    String url = ConfigManager.getUrl("fetal_heart_history");
                    if (url != null) {
                        AppNavigator.openWebPage(this, "历史报告", url.replace("%uid", uid), null, null);
                    }
                }
                break;
            case R.id.text_tips:
                //快捷语
                QuickReplyActivity.start(this, 0, 111);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (heartView != null) {
            heartView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (heartView != null) {
            heartView.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (heartView != null && heartView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 快捷语回调
        if (requestCode == 111 && resultCode == RESULT_OK) {
            if (data != null) {
                String contentStr = data.getStringExtra("quickly_string_flag");
                if (!TextUtils.isEmpty(contentStr)) {
                    // The chosen text replaces the input with the cursor at its end, and the
                    // keyboard is toggled open; the text is sent only through the editor action.
                    tipEdit.setText(contentStr);
                    tipEdit.setSelection(contentStr.length());
                    tipEdit.requestFocus();
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (heartView != null) {
            // Frees the heart view once the activity is destroyed.
            heartView.release();
        }
    }

    @Override
    protected String getPageName() {
        return "报告解读";
    }

    /**
     * items holds an optional title string followed by the advice entries, and the row holding
     * headerView always comes after them, at the last position. With two entries, items is [title,
     * a, b] and the count is 4: position 0 is type 0, positions 1 and 2 are type 1, and position 3
     * is type 2. Before updateItems runs the count is 0, so that row first appears after
     * showDetail.
     */
    private class ReportDetailAdapter extends CommentAdapter {
        List<Object> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * Clears and reuses the list, adding the title and entries only when desc is non-empty;
         * returns whether anything was added.
         */
        boolean updateItems(ReportDetailResponse response) {
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            if (response.detailsResult != null && response.detailsResult.data != null && response.detailsResult.data.desc != null && !response.detailsResult.data.desc.isEmpty()) {
                items.add("报告已解读");
                for (ReportDetailResponse.ReportDescItem item : response.detailsResult.data.desc) {
                    items.add(item);
                }
            }
            notifyDataSetChanged();
            return !items.isEmpty();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1) {
                return 2;
            }
            if (items.get(position) instanceof String) {
                return 0;
            }
            return 1;
        }

        public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return ViewHolder.createFromLayout(parent, R.layout.activity_maternal_report_detail_item0);
            } else if (viewType == 1) {
                return ViewHolder.createFromLayout(parent, R.layout.activity_maternal_report_detail_item1);
            } else {
                // Wraps the single inflated headerView; this holds up because only the last
                // position has type 2.
                return ViewHolder.wrap(headerView);
            }
        }

        public void bindItem(ViewHolder holder, int position) {
            // Type 2 needs no binding here, since showDetail writes that row's views directly.
            switch (getItemViewType(position)) {
                case 0:
                    holder.setText(R.id.text_title, (String) items.get(position));
                    break;
                case 1:
                    ReportDetailResponse.ReportDescItem item = (ReportDetailResponse.ReportDescItem) items.get(position);
                    // The divider shows only on the first entry, right under the title.
                    holder.findView(R.id.view_divider).setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                    holder.setText(R.id.text_message, item.advice);
                    holder.setText(R.id.text_doctor, item.doctor + " 医生");
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One more than items for the headerView row, or 0 while items is null.
            return items == null ? 0 : items.size() + 1;
        }
    }
}
