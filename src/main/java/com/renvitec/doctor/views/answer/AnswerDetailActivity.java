/*
 * Shows one paid question and drives the doctor's side of answering it. The page loads the
 * question record by id, and the state code in the reply decides which panel is visible: a grab
 * button, the submitted answer, or the editor with a minute countdown. Pressing the grab button
 * freezes the question on the server and reloads. Submitting the editor text saves the answer and
 * reloads again, so every state change ends in loadQuestionDetail. Leaving while the editor is
 * open goes through a confirm dialog that stores the typed text as a draft, tells the server the
 * freeze expired, and closes. The draft is put back into the editor the next time that question
 * reaches the editing state.
 */
package com.renvitec.doctor.views.answer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.data.cache.AnswerDraftCache;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.models.entity.QuestionDetailResponse;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.mvvm.comment.widget.flow.FlowLayout;
import com.renvitec.doctor.wiget.AutoCloseInputScrollView;
import com.renvitec.doctor.wiget.DialogContentBuilder;
import com.renvitec.doctor.wiget.ExPandableTextView;
import com.renvitec.doctor.wiget.watcher.SimpleTextWatcher;
import com.renvitec.ui.dialogs.CustomDialog;
import com.lorritor.improve.listener.SafeClickListener;
import com.lorritor.support.rxintegration.transform.HeadImageTransformation;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 问答详情界面
 */

public class AnswerDetailActivity extends BaseActivity {

    /**
     * Read once from the launching intent and 0 when the extra is missing; it is sent as a string
     * in every request this page makes.
     */
    long questionId;
    /**
     * Loaded from the question's freezeTime when the editor opens, then lowered by one every 60
     * seconds by the runnable posted on handler.
     */
    int freezeMinutes = 0;// 冻结倒计时剩余分钟数，减到0停止

    AutoCloseInputScrollView scrollView;
    View questionLayout;
    TextView moneyText;
    ExPandableTextView questionText;
    FlowLayout imagesLayout;

    ConstraintLayout answerLayout;
    ImageView headImage;
    TextView nameText;
    TextView jobText;
    TextView departmentText;
    TextView answerText;

    FrameLayout editLayout;
    EditText editText;
    TextView confirmText;
    private ConstraintLayout buttonLayout;
    private TextView nextButton;
    private TextView tipText;
    TextView hintText;

    private QuestionDetailResponse.QuestionDetailVo questionDetail;
    private CustomDialog answerDialog;
    private CustomDialog hintDialog;
    private SafeClickListener clickListener;
    private AnswerDraftCache draftCache;
    /**
     * Created anew each time the editor panel opens; the grab and expire callbacks clear all of
     * its pending posts so the running countdown stops.
     */
    Handler handler;
    String text;

    /**
     * Opened for a result with the caller's request code; the question id travels as the long
     * extra that initIntentData reads back.
     */
    public static void start(Activity activity, long questionId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AnswerDetailActivity.class).putExtra("questionId", questionId), requestCode);
    }

    @Override
    protected String getPageName() {
        return "问答详情";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters here: the id must be read before loadQuestionDetail sends it, and the
        // views must be bound before the reply fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_detail);
        initIntentData();
        initViews();
        loadQuestionDetail();
    }

    private void initIntentData() {
        questionId = getIntent().getLongExtra("questionId", 0);
    }

    private void initViews() {
        Toolbar toolbar = findView(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        hintText = findViewById(R.id.text_view_top_hint);
        scrollView = findViewById(R.id.scroll_view);
        questionLayout = findViewById(R.id.layout_question);
        moneyText = findViewById(R.id.text_money);
        questionText = findViewById(R.id.text_question);
        imagesLayout = findViewById(R.id.layout_imgs);
        answerLayout = findViewById(R.id.layout_answer);
        headImage = findViewById(R.id.image_head);
        nameText = findViewById(R.id.text_name);
        jobText = findViewById(R.id.text_job);
        departmentText = findViewById(R.id.text_department);
        answerText = findViewById(R.id.text_answer);
        editLayout = findViewById(R.id.layout_edit);
        editText = findViewById(R.id.edit_text);
        confirmText = findViewById(R.id.text_conform);
        buttonLayout = findViewById(R.id.layoutButton);
        nextButton = findViewById(R.id.buttonNext);
        tipText = findViewById(R.id.textViewTip);

        // One debounced listener serves both the submit text and the grab button, and branches on
        // the clicked view's id.
        clickListener = new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                int id = view.getId();
                if (id == R.id.text_conform) {
                    // The keyboard is closed before the answer is sent; the server reply, not this
                    // click, decides what the page shows next.
                    scrollView.hideKeyboard();
                    submitAnswer();
                } else if (id == R.id.buttonNext) {
                    Map<String, String> params = new HashMap<>();
                    params.put("questionId", String.valueOf(questionId));
                    // Grabbing the question: on success any running countdown is cancelled before
                    // the record is reloaded, so the state that comes back decides which panel
                    // opens; on failure only the message is shown.
                    NetRequest.request("/doctor_answer/freeze_question", params, new NetCallback<Object>() {
                        @Override
                        public void onResult(ApiResponse<Object> response) {
                            if (response.info != null) {
                                if (handler != null) {
                                    handler.removeCallbacksAndMessages(null);
                                }
                                loadQuestionDetail();
                            } else {
                                showToast(RxViewInterface.ToastType.ERROR, response.message);
                            }
                        }
                    });
                }
            }
        };

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Submit stays disabled until the trimmed text has at least 20 characters; 19
                // letters plus surrounding spaces leave it off, and typing the 20th letter turns
                // it on.
                confirmText.setEnabled(s != null && s.toString().trim().length() >= 20);
            }
        });
        nextButton.setOnClickListener(clickListener);
        confirmText.setOnClickListener(clickListener);
    }

    final void onBackClick(View view) {
        onBackPressed();
    }

    private void loadQuestionDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("questionId", String.valueOf(questionId));
        NetRequest.request("/doctor_answer/answer_question_record", params, new NetCallback<QuestionDetailResponse>() {
            @Override
            public void onResult(ApiResponse<QuestionDetailResponse> response) {
                if (response.info != null) {
                    // Kept in a field because the show methods and the countdown read it after
                    // this callback has returned.
                    questionDetail = response.info.doctorQuestionDetailVo;
                    scrollView.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.GONE);

                    // Every panel is hidden first and the switch then turns on only what the state
                    // needs, so a reload after grabbing or submitting never leaves an earlier
                    // panel showing; a state code not listed shows just the question.
                    showQuestionInfo();
                    showAnswerPanel(false);
                    showEditPanel(false);
                    setButtonState(false, false, "", "");
                    switch (questionDetail.state) {
                        case "1": // 待抢答
                            setButtonState(true, true, "立即抢答", "一旦抢答成功，您有15分钟答题时间，超时则视为无效");
                            break;
                        case "2": // 被抢答
                        case "3": // 已解答
                            showAnswerPanel(true);
                            break;
                        case "4": // 已关闭
                            setButtonState(true, false, "已关闭", "一旦抢答成功，您有15分钟答题时间，超时则视为无效");
                            break;
                        case "5": // 被抢答中 不能点击
                            setButtonState(true, false, "被抢答中", "一旦抢答成功，您有15分钟答题时间，超时则视为无效");
                            break;
                        case "6": // 冻结倒计时
                            showEditPanel(true);
                            break;
                    }
                } else {
                    showToast(RxViewInterface.ToastType.ERROR, response.message);
                }
            }
        });
    }

    private void showQuestionInfo() {
        /* 问题信息 */
        questionLayout.setVisibility(View.VISIBLE);
        // The price string is shown exactly as the server sends it after the currency sign, with
        // no number formatting applied.
        moneyText.setText(String.format("\uffe5%s", questionDetail.price));
        questionText.setText(questionDetail.content);

        /* 问题图片 */
        imagesLayout.setQuestionImageUrls(questionDetail.pritureIndexs);
    }

    private void showAnswerPanel(boolean show) {
        if (show) {
            answerLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            // An empty image url is passed as null rather than as an empty string, and the same
            // male head resource is given for both the loading and the error image.
            ImageLoader.getInstance().getLoader().load(TextUtils.isEmpty(questionDetail.doctorImage) ? null : questionDetail.doctorImage,
                    headImage, R.mipmap.ic_head_male, R.mipmap.ic_head_male, new Transformation[]{new HeadImageTransformation()});
            nameText.setText(questionDetail.doctorName);
            jobText.setText(questionDetail.title);
            // Department and organization are joined by a space, trimmed so a missing part leaves
            // no stray space, then every space becomes " / ": "Surgery" and "Central" give
            // "Surgery / Central", while an empty department gives just "Central".
            departmentText.setText(String.format("%s %s", questionDetail.departmentName, questionDetail.organizationName)
                    .trim().replace(" ", " / "));

            // 显示医生回复内容
            answerText.setText(questionDetail.answerContent);
        } else {
            answerLayout.setVisibility(View.GONE);
        }
    }

    private void showEditPanel(boolean show) {
        if (show) {
            editLayout.setVisibility(View.VISIBLE);
            if (draftCache == null) {
                draftCache = new AnswerDraftCache(BaseApplication.getAppContext());
            }
            // A draft saved when the doctor last backed out is restored only once and then
            // removed, so a later reload does not put it back; the cursor is placed at its end.
            String draft = draftCache.getDraft(questionId);
            if (!TextUtils.isEmpty(draft)) {
                draftCache.removeDraft(BaseApplication.getLoginUserId(), questionId);
                editText.setText(draft);
                editText.setSelection(draft.length());
            }
            // 答题提示弹窗
            showHintDialog();
            hintText.setVisibility(View.VISIBLE);

            // The label first shows the full freezeTime, and each 60-second run lowers it by one
            // and reposts while it is still at least 1. With freezeTime 2 the label reads 2, then
            // 1 after a minute, then 0 after two minutes, and the third run posts nothing more.
            freezeMinutes = questionDetail.freezeTime;
            handler = new Handler();
            // Html.fromHtml renders the font tag, so only the minute count is coloured inside the
            // sentence.
            hintText.setText(Html.fromHtml(String.format(Locale.getDefault(), "抢答成功，您有<font color='#FF6866'>%d</font>分钟的时间处理提问", freezeMinutes)));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (freezeMinutes >= 1) {
                        freezeMinutes--;
                        hintText.setText(Html.fromHtml(String.format(Locale.getDefault(), "抢答成功，您有<font color='#FF6866'>%d</font>分钟的时间处理提问", freezeMinutes)));
                        handler.postDelayed(this, 60 * 1000);
                    }
                }
            }, 60 * 1000);
        } else {
            editLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The tip is written under the button; the top hint label is not touched.
     */
    private void setButtonState(boolean show, boolean enable, @NonNull String btnText, @NonNull String tip) {
        if (show) {
            buttonLayout.setVisibility(View.VISIBLE);
            nextButton.setEnabled(enable);
            nextButton.setText(btnText);
            tipText.setText(tip);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    private void submitAnswer() {
        Map<String, String> params = new HashMap<>();
        params.put("questionId", String.valueOf(questionId));
        // The trimmed text is sent, the same trimmed text whose length the 20-character check
        // counted.
        params.put("answerContent", editText.getText().toString().trim());
        NetRequest.request("/doctor_answer/preservation_answer_record", params, new NetCallback<Map<String, String>>() {
            @Override
            public void onResult(ApiResponse<Map<String, String>> response) {
                if (response.info != null) {
                    Map<String, String> map = response.info;
                    // A reply with a body can still be a refusal: only errorCode "0" counts as
                    // saved and triggers a reload, while any other code shows errorMessage as a
                    // plain toast.
                    if ("0".equals(map.get("errorCode"))) {
                        loadQuestionDetail();
                    } else {
                        showToast(RxViewInterface.ToastType.DEFAULT, map.get("errorMessage"));
                    }
                } else {
                    showToast(RxViewInterface.ToastType.ERROR, response.message);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the editor is visible, back does not leave directly. The dialog is built once and
        // reused, and it is not cancelable, so the doctor must pick one of its two buttons.
        if (editLayout.getVisibility() == View.VISIBLE) { // 答题模式
            if (answerDialog == null) {
                answerDialog = new CustomDialog.DialogBuilder(this)
                        .setStyle(R.style.dialog).setWidth(270).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setCancelable(false)
                        .setContentView(new DialogContentBuilder(this)
                                .setMessage("未完成答题退出后将要重新抢答，确认退出吗")
                                .setNegativeButton("取消", this::onCancelClick)
                                .setPositiveButton("确定", this::onConfirmClick))
                        .build();
            }
            answerDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    final void onCancelClick(View view) {
        answerDialog.dismiss();
    }

    final void onConfirmClick(View view) {
        // Only non-empty trimmed text is stored as a draft, keyed by question id, before the
        // server is told. The page closes only after the server accepts; a failed reply leaves it
        // open with a toast.
        String text = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            if (draftCache == null) {
                draftCache = new AnswerDraftCache(BaseApplication.getAppContext());
            }
            draftCache.saveDraft(text, questionId);
        }
        // 通知服务器冻结过期
        Map<String, String> params = new HashMap<>();
        params.put("questionId", String.valueOf(questionId));
        NetRequest.send("/doctor_answer/freeze_expired", params, new NetCallback<Object>() {
            @Override
            public void onResult(ApiResponse<Object> response) {
                if (response.info != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    answerDialog.dismiss();
                    finish();
                } else {
                    showToast(RxViewInterface.ToastType.ERROR, response.message);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown stops with the page, however it is left.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showHintDialog() {
        // The hint appears every time the editor opens until its confirm button is tapped once,
        // which stores 1 under DIALOG_ANSWER_HINT; from then on this returns at once.
        if (getSharedPreferences("config", MODE_PRIVATE).getInt("DIALOG_ANSWER_HINT", 0) == 1) {
            return;
        }
        if (hintDialog == null) {
            hintDialog = new CustomDialog.DialogBuilder(this)
                    .setStyle(R.style.dialog).setWidth(270).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setCancelable(false)
                    .setContentView(R.layout.dialog_answer_hint)
                    .setOnClickListener(R.id.text_view_yes, this::onHintConfirmClick)
                    .build();
        }
        hintDialog.show();
    }

    final void onHintConfirmClick(View view) {
        if (hintDialog != null) {
            hintDialog.dismiss();
            getSharedPreferences("config", MODE_PRIVATE).edit().putInt("DIALOG_ANSWER_HINT", 1).apply();
        }
    }
}
