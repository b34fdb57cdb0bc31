/*
 * Edits the settings of the inquiry type passed in the extra, through VMServicesSetting. The
 * settings observer hides the loading view and rebuilds one row per item with showSettings. A
 * switch toggle calls setOpenService, and the price dialog calls updateServicePrice. The results
 * of those two calls share one observer, which shows a toast when the code is not 200 and then
 * calls loadSettings again, and that reload rebuilds the rows.
 */
package com.renvitec.doctor.views.me.sevice;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvitec.doctor.R;
import com.renvitec.doctor.models.entity.ServiceSetting;
import com.renvitec.doctor.mvvm.app.AppActivity;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.vm.service.VMServicesSetting;
import com.renvitec.doctor.wiget.TopNavigation;

/**
 * Settings of one inquiry type: each item with its on/off switch and its price. Every change is
 * sent at once and the settings are loaded again, so what shows is what the server kept.
 */
public class ServiceSettingActivity extends AppActivity {

    private static final String EXTRA_INQUIRY_TYPE = "inquiryType";

    private VMServicesSetting viewModel;

    private int inquiryType;

    private TopNavigation navigation;

    private LinearLayout layoutItems;

    public static void start(Activity activity, int inquiryType) {
        activity.startActivity(new Intent(activity, ServiceSettingActivity.class).putExtra(EXTRA_INQUIRY_TYPE, inquiryType));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_setting);
        navigation = findViewById(R.id.navigation);
        navigation.setTitle("服务设置");
        navigation.setNavigationOnClickListener(v -> onBackPressed());
        layoutItems = findViewById(R.id.layout_items);
        // If the extra is missing, inquiryType is 0, and that value is used for every load.
        inquiryType = getIntent().getIntExtra(EXTRA_INQUIRY_TYPE, 0);

        viewModel = ViewModelProviders.of(this).get(VMServicesSetting.class);
        viewModel.getServices().observe(this, new Observer<ApiResponse<ServiceSetting>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<ServiceSetting> response) {
                if (response == null) {
                    return;
                }
                // The loading view is hidden before the result is checked, so it also goes away
                // when the load fails.
                showLoading(false);
                if (response.resultCode == 200 && response.info != null) {
                    showSettings(response.info);
                } else {
                    showToast(1, response.message);
                }
            }
        });
        // One observer serves both the open/close result and the price result, because both are
        // handled the same way.
        Observer<ApiResponse<JsonObject>> changeObserver = new Observer<ApiResponse<JsonObject>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<JsonObject> response) {
                if (response == null) {
                    return;
                }
                if (response.resultCode != 200) {
                    showToast(1, response.message);
                }
                // Loaded again either way: a refused change puts the switch or price back.
                viewModel.loadSettings(inquiryType);
            }
        };
        viewModel.getOpenServiceResult().observe(this, changeObserver);
        viewModel.getUpdatePriceResult().observe(this, changeObserver);

        showLoading(true);
        viewModel.loadSettings(inquiryType);
    }

    private void showSettings(ServiceSetting setting) {
        // The title "服务设置" shows only until the first successful load replaces it with the
        // setting's name.
        navigation.setTitle(setting.name);
        // Old rows are removed before the new ones are added, so each reload does not add
        // duplicate rows; when items is null, the list stays empty.
        layoutItems.removeAllViews();
        if (setting.items == null) {
            return;
        }
        for (final ServiceSetting.Item item : setting.items) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_service_setting, layoutItems, false);
            ((TextView) row.findViewById(R.id.text_name)).setText(item.name);
            ((TextView) row.findViewById(R.id.text_price)).setText(item.price + "元");
            CompoundButton switchOpen = row.findViewById(R.id.switch_open);
            // Set before the listener, so showing the state sends nothing.
            switchOpen.setChecked(item.openService == 1);
            // Each switch sends its own item's typeId. The reload then replaces every row, and the
            // listeners of the old rows go away with them.
            switchOpen.setOnCheckedChangeListener((buttonView, isChecked) -> viewModel.setOpenService(isChecked, item.typeId));
            row.findViewById(R.id.text_price).setOnClickListener(v -> {
                if (!isDoubleClick()) {
                    editPrice(item);
                }
            });
            layoutItems.addView(row);
        }
    }

    private void editPrice(final ServiceSetting.Item item) {
        final EditText editPrice = new EditText(this);
        // The keyboard is limited to numbers with a decimal point, so an entry such as "12.5" can
        // be typed.
        editPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editPrice.setText(item.price);
        // Cancel does nothing. OK sends the trimmed text, with "1" and the item's typeId, and the
        // change observer reloads the settings afterwards.
        new AlertDialog.Builder(this)
                .setTitle(item.name)
                .setView(editPrice)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) ->
                        viewModel.updateServicePrice("1", editPrice.getText().toString().trim(), item.typeId))
                .show();
    }

    @Override
    protected String getPageName() {
        return "服务设置";
    }
}
