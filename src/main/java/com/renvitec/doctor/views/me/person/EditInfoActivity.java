/*
 * Shows an edit screen for one field of a doctor's profile. The flag extra picks the field and its
 * character limit, and the status extra picks between an editor and a certification notice. start
 * packs the three extras, and onCreate reads them in readIntent before initViews builds the views
 * from them. In edit mode the confirm menu sends the text and flag to DepartmentPresenter.
 * onSaveSuccess then sets returnToProfile, so the back path opens PersonInfomationActivity instead
 * of a plain back.
 */
package com.renvitec.doctor.views.me.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.presenters.me.person.DepartmentPresenter;
import com.renvitec.doctor.utils.StringUtils;
import com.renvitec.doctor.views.account.register.AuthenticationActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.DensityUtils;
import com.lorritor.improve.listener.SafeClickListener;
import com.lorritor.support.rxintegration.debug.DebugLog;

/**
 * 医生个人信息编辑页
 * 根据传入的 Flag 参数值展示对应的编辑页
 */
public class EditInfoActivity extends BaseActivity implements EditInfoCallback {

    /**
     * Intent extra keys; start is the one shown writer, and readIntent is the reader.
     */
    public static final String EXTRA_FLAG = "para_flag";
    public static final String EXTRA_STATUS = "para_status";
    public static final String EXTRA_DEFAULT = "para_default";

    /**
     * Values for EXTRA_FLAG; they choose the character limit and notice texts, and the flag is
     * passed to the presenter together with the saved text.
     */
    public static final int FLAG_BASE = 1;
    public static final int FLAG_SPECIALTY = 2;
    public static final int FLAG_INTRODUCTION = 3;

    private TopNavigation navigation;
    private EditText editText;
    private TextView countView;

    // 可编辑模式独有的界面元素
    private View defaultLayout;

    // 不可编辑模式独有的界面元素
    private View certificationLayout;
    private TextView noticeOneView;
    private TextView noticeTwoView;
    private ImageView imageView;

    private int flag;
    private int maxLength;
    private String title;
    private String hint;
    private String defaultText;

    /**
     * Status string from the intent; "1" or "2" selects edit mode in initViews, and every other
     * value selects the certification notice.
     */
    private String status;
    private String noticeTitle;
    private String noticeContent;
    private int sampleImageRes;
    /**
     * Stays null unless status is "0" or "3" with the specialty or introduction flag, in which
     * case showCertificationLayout keeps the image size from the layout file.
     */
    private ViewGroup.LayoutParams imageLayoutParams;

    /**
     * Created with this activity as its callback, so a successful updateInfo comes back through
     * onSaveSuccess.
     */
    private DepartmentPresenter presenter = new DepartmentPresenter(this);
    /**
     * Set only in onSaveSuccess; it switches onBackPressed from a normal back to opening the
     * profile screen.
     */
    private boolean returnToProfile = false;

    public static void start(Activity activity, int flag, String defText, String status) {
        activity.startActivity(new Intent(activity, EditInfoActivity.class)
                .putExtra(EXTRA_FLAG, flag)
                .putExtra(EXTRA_STATUS, status)
                .putExtra(EXTRA_DEFAULT, defText));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        // readIntent must run before initViews, because initViews reads title, status and the
        // notice values that readIntent sets.
        readIntent();
        initViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        flag = intent.getIntExtra(EXTRA_FLAG, -1);
        status = intent.getStringExtra(EXTRA_STATUS);
        defaultText = intent.getStringExtra(EXTRA_DEFAULT);

        // 不可编辑状态下展示的认证说明内容
        switch (status) {
            case "0":
            case "3":
                if (flag == FLAG_SPECIALTY) {
                    noticeTitle = "实名认证后，你可以编辑自己的擅长疾病";
                    noticeContent = "擅长内容将展示在你的个人主页中";
                    sampleImageRes = R.mipmap.pic_shuoming1;
                    // The specialty sample image is 315 x 350 dp, converted to pixels for the
                    // current screen density.
                    imageLayoutParams = new LinearLayout.LayoutParams(
                            DensityUtils.dp2px(this, 315), DensityUtils.dp2px(this, 350));
                } else if (flag == FLAG_INTRODUCTION) {
                    noticeTitle = "实名认证后，你可以编辑自己的简介";
                    noticeContent = "简介内容将展示在你的个人主页中";
                    sampleImageRes = R.mipmap.pic_shuoming1;
                    // The introduction sample image is wider than tall by less, 315 x 383 dp.
                    imageLayoutParams = new LinearLayout.LayoutParams(
                            DensityUtils.dp2px(this, 315), DensityUtils.dp2px(this, 383));
                }
                break;
            case "1":
            case "2":
                break;
        }

        // Sets the limit the editor enforces: 150 characters for specialty and 250 for
        // introduction; FLAG_BASE leaves maxLength at 0, and unknown flags do too after logging
        // the value.
        switch (flag) {
            case FLAG_BASE:
                break;
            case FLAG_SPECIALTY:
                title = "";
                hint = "";
                maxLength = 150;
                break;
            case FLAG_INTRODUCTION:
                title = "";
                hint = "";
                maxLength = 250;
                break;
            default:
                DebugLog.log("Flag 参数不合法，请注意查看传入该页面的 flag >>> " + flag);
        }
    }

    private void initViews() {
        navigation = findViewById(R.id.navigation);
        editText = findViewById(R.id.edit_text);
        countView = findViewById(R.id.text_view_count);
        defaultLayout = findViewById(R.id.default_layout);
        certificationLayout = findViewById(R.id.certification_layout);
        noticeOneView = findViewById(R.id.text_view_notice_1);
        noticeTwoView = findViewById(R.id.text_view_notice_2);
        imageView = findViewById(R.id.image_view);

        // Opens authentication and finishes this screen, so it is removed from the back stack.
        findViewById(R.id.button).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                AuthenticationActivity.launch(EditInfoActivity.this, false);
                EditInfoActivity.this.finish();
            }
        });

        navigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
        // nullToEmpty covers flags for which readIntent sets no title, such as FLAG_BASE.
        navigation.setTitle(StringUtils.nullToEmpty(title));

        // Comparing against the literals first keeps a null status from throwing here.
        if ("1".equals(status) || "2".equals(status)) {
            setupMenu();
            showEditLayout();
        } else {
            showCertificationLayout();
        }
    }

    /**
     * Shows the texts and image that readIntent prepared for status "0" or "3".
     */
    private void showCertificationLayout() {
        certificationLayout.setVisibility(View.VISIBLE);
        noticeOneView.setText(noticeTitle);
        noticeTwoView.setText(noticeContent);
        if (imageLayoutParams != null) {
            imageView.setLayoutParams(imageLayoutParams);
        }
        imageView.setImageResource(sampleImageRes);
    }

    private void showEditLayout() {
        defaultLayout.setVisibility(View.VISIBLE);

        editText.setHint(StringUtils.nullToEmpty(hint));
        editText.setText(StringUtils.nullToEmpty(defaultText));
        // Moves the cursor to the end of the prefilled text.
        editText.setSelection(editText.getText().length());
        // The counter shows remaining characters: a limit of 150 with 20 prefilled characters
        // shows 130, and afterTextChanged keeps it current.
        countView.setText(String.valueOf(maxLength - editText.getText().length()));
        // The filter is added after setText, so it limits typing but not the default text already
        // placed.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                countView.setText(String.valueOf(maxLength - s.length()));
            }
        });
    }

    /**
     * The confirm menu exists only in edit mode; returning true marks the confirm click as
     * handled.
     */
    private void setupMenu() {
        navigation.inflateMenu(R.menu.confirm_menu);
        navigation.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            @Instrumented
            public boolean onMenuItemClick(MenuItem item) {
                VdsAgent.onMenuItemClick(this, item);
                if (item.getItemId() == R.id.menu_confirm) {
                    saveContent();
                    VdsAgent.handleClickResult(new Boolean(true));
                    return true;
                }
                VdsAgent.handleClickResult(new Boolean(false));
                return false;
            }
        });
    }

    /**
     * Empty text is not sent, so the screen simply stays open.
     */
    private void saveContent() {
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            presenter.updateInfo(editText.getText().toString(), flag);
        }
    }

    @Override
    public void onSaveSuccess() {
        // The flag is set before onBackPressed so that call takes the profile branch.
        returnToProfile = true;
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // 当数据发生变化时，需要刷新个人信息
        if (returnToProfile) {
            // Opens the profile screen with true, marking that the data changed; this activity is
            // not finished here.
            PersonInfomationActivity.start(this, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected String getPageName() {
        return "个人信息编辑页面";
    }
}
