/*
 * Edits the doctor's name, with input limited by filters and the "完成" item validating it. In the
 * default mode the name goes back to the caller as the "name" result extra. With direct submit,
 * the name is first stored in a field and sent through the presenter. updateLocalName then writes
 * that field into the stored user info, sets RESULT_OK without data and finishes.
 */
package com.renvitec.doctor.views.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.models.entity.LoginUserInfo;
import com.renvitec.doctor.presenters.me.person.DepartmentPresenter;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.widget.ClearableEditText;
import com.lorritor.improve.listener.SafeClickListener;

import java.util.regex.Pattern;

/**
 * 更新医生姓名
 */
public class EidtNameActivity extends BaseActivity {
    private static final String EXTRA_KEY_NAME = "key_name";
    private static final String EXTRA_DIRECT_SUBMIT = "direct_submit";

    public static void launchForResult(Activity context, int requestCode,
                                       boolean directSubmit, String name) {
        context.startActivityForResult(new Intent(context, EidtNameActivity.class)
                .putExtra(EXTRA_DIRECT_SUBMIT, directSubmit).putExtra(EXTRA_KEY_NAME, name),
                requestCode);
    }

    private DepartmentPresenter presenter = new DepartmentPresenter(this);
    private ClearableEditText nameInput;
    private String name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        nameInput = findView(R.id.edit_name);
        TopNavigation navigation = findView(R.id.navigation);
        navigation.inflateMenu(R.menu.menu_wallet);
        final MenuItem item = navigation.getMenu().findItem(R.id.item);
        item.setTitle("完成");
        // The cursor is placed after the prefilled name so typing appends.
        String initialName = getIntent().getStringExtra(EXTRA_KEY_NAME);
        if (!TextUtils.isEmpty(initialName)) {
            nameInput.setText(initialName);
            nameInput.setSelection(initialName.length());
        }

        /**
         * 限制只能输入字母、汉字和点号,最多15个字符
         */
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //通过正则表达式验证输入的有效性
                String namePattern = "[a-zA-Z.·•\\u4E00-\\u9FA5]{0,15}";
                if (Pattern.matches(namePattern, source.toString())) {
                    return null;
                }
                return "";
            }
        };
        // The custom filter checks the chunk first; LengthFilter then trims the total text to 15
        // characters.
        nameInput.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(15)});

        navigation.setNavigationOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Editable name = nameInput.getText();
                if (TextUtils.isEmpty(name)) {
                    AlertDialog dialog = new AlertDialog.Builder(EidtNameActivity.this).setMessage("姓名不能为空").setPositiveButton(R.string.rc_confirm, null).create();
                    dialog.show();
                } else if (name.length() < 2) {
                    AlertDialog dialog = new AlertDialog.Builder(EidtNameActivity.this).setMessage("姓名最少需要填写2个字").setPositiveButton(R.string.rc_confirm, null).create();
                    dialog.show();
                } else {
                    // 不直接提交时只返回结果，不触发接口调用
                    if (!getIntent().getBooleanExtra(EXTRA_DIRECT_SUBMIT, false)) {
                        // The result reuses the launching intent, so it carries the original
                        // key_name and direct_submit extras alongside "name".
                        setResult(RESULT_OK, getIntent().putExtra("name", name.toString()));
                        finish();
                    } else {
                        // 直接提交，进行接口调用
                        submitName(nameInput.getText().toString());
                    }
                }
                return true;
            }
        });
    }

    private void submitName(String name) {
        this.name = name;
        presenter.updateName(name, 1);
    }

    public void updateLocalName() {
        LoginUserInfo userInfo = BaseApplication.getUserInfo();
        // Writes the name from the last submitName call; it is only meaningful after a submit in
        // direct mode.
        userInfo.name = this.name;
        BaseApplication.setUserInfo(userInfo);
        // Unlike the non-direct path, no name extra is attached to this result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected String getPageName() {
        return "姓名";
    }
}
