/*
 * Collects an ID card number and a photo, keeps the confirm button enabled only when both are
 * usable, and submits them through the presenter. The photo comes from the camera (request code 2)
 * or from the picker (request code 1). For the camera, the output goes to tempPhotoFile and
 * becomes photoFile only on success. After every result, onActivityResult redraws the preview and
 * re-checks the button. onVerified, the RegisterView callback, marks the stored user as certified
 * in non-skip mode, then opens the success screen. photoFile, tempPhotoFile and idCard survive
 * activity recreation through the instance-state bundle.
 */
package com.renvitec.doctor.views.account.register;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.models.entity.LoginUserInfo;
import com.renvitec.doctor.presenters.account.AuthenticationPresenter;
import com.renvitec.doctor.utils.AppSetup;
import com.renvitec.doctor.utils.IdCardValidator;
import com.renvitec.doctor.utils.KeyboardUtils;
import com.renvitec.doctor.utils.PhotoFileUtils;
import com.renvitec.doctor.views.home.HomeActivity;
import com.renvitec.doctor.views.home.PhotoSelectActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.DensityUtils;
import com.renvitec.ui_library.utils.PermissionHelper;
import com.renvitec.ui_library.widget.ClearableEditText;
import com.lorritor.improve.listener.SafeClickListener;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthenticationActivity extends BaseActivity implements RegisterView {

    /**
     * Intent extra key; initViews reads a missing extra as true, so skip mode is the default when
     * launch is bypassed.
     */
    public static final String EXTRA_SKIP = "skip";
    private LinearLayout imageLayout;

    private ImageView photoImage;
    private TextView resetText;
    private TextView confirmText;

    private AuthenticationPresenter presenter;
    private PermissionHelper permissionHelper;

    /**
     * When true, the toolbar shows a skip item instead of a back arrow, back navigation goes home
     * via isBackToHome, and onVerified leaves the stored user untouched.
     */
    private boolean skipMode;
    /**
     * Latest text of the card input, written by the text watcher; read by the input filter to cap
     * length and by the confirm handler.
     */
    private String idCard;

    /**
     * The accepted photo; the confirm button is enabled only while this file exists.
     */
    private File photoFile;
    /**
     * Camera output target; it becomes photoFile only after the camera returns RESULT_OK and the
     * file exists.
     */
    private File tempPhotoFile;
    private ClearableEditText cardNumberInput;

    public static void launch(Activity context, boolean skip) {
        context.startActivity(new Intent(context, AuthenticationActivity.class)
                .putExtra(EXTRA_SKIP, skip));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        initViews();
    }


    private void initViews() {
        skipMode = getIntent().getBooleanExtra(EXTRA_SKIP, true);
        TopNavigation navigation = findView(R.id.navigation);
        if (skipMode) {
            navigation.inflateMenu(R.menu.menu_wallet);
            MenuItem item = navigation.getMenu().findItem(R.id.item);
            item.setTitle("跳过");
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Skipping opens home with argument 0 and finishes, so this screen is not left
                    // behind on the back stack.
                    HomeActivity.start(AuthenticationActivity.this, 0);
                    finish();
                    return true;
                }
            });
        } else {
            navigation.setNavigationIcon(R.mipmap.bt_backarrow);
            navigation.setNavigationOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    finish();
                }
            });
        }

        imageLayout = findView(R.id.layout_image);
        photoImage = findView(R.id.image);
        resetText = findView(R.id.text_reset);
        confirmText = findView(R.id.text_conform);
        cardNumberInput = findView(R.id.edit_card);
        photoImage.setOnClickListener(clickListener);
        resetText.setOnClickListener(clickListener);
        confirmText.setOnClickListener(clickListener);

        // 身份证输入过滤
        cardNumberInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // find() accepts the inserted chunk if it contains at least one letter or digit
                // anywhere; returning null keeps it unchanged, and "" drops it. Typing "x" passes;
                // pasting "12-34" passes whole, dash included; a lone space is dropped. Deletions
                // have an empty source and also return "", which still removes the text.
                Matcher matcher = Pattern.compile("[a-zA-Z0-9]").matcher(source.toString());
                if (matcher.find()) {
                    // idCard still holds the text before this edit, because the watcher runs
                    // afterwards. Once it reaches 18 characters, every further insertion is
                    // refused.
                    if (!TextUtils.isEmpty(idCard) && idCard.length() >= 18) return "";
                    return null;
                }
                return "";

            }
        }});

        // 输入发生变化
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                idCard = s.toString();
                // Both 15- and 18-character numbers count as complete. For example, 17 characters
                // or a missing photo file keeps the button disabled.
                confirmText.setEnabled(!TextUtils.isEmpty(idCard) && (idCard.length() == 18 || idCard.length() == 15)
                        && photoFile != null && photoFile.exists());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        presenter = new AuthenticationPresenter(this);
        // Camera permission requests made later need onRequestPermissionsResult to forward results
        // to this helper.
        permissionHelper = PermissionHelper.with(this).permissions(Manifest.permission.CAMERA);
    }

    @Override
    public void onVerified() {

        // Only the non-skip path stores the new cert status and broadcasts, so screens
        // listening for the change refresh; the skip flow goes on to the success screen instead.
        if (!skipMode) {
            LoginUserInfo userInfo = BaseApplication.getUserInfo();
            userInfo.certStatus = "1";
            BaseApplication.setUserInfo(userInfo);

            Intent intent = new Intent("authentication_change");

            // 向系统中发送广播，广播名就是“authentication_change”
            BaseApplication.getAppContext().sendBroadcast(intent);
        }

        // The success screen receives the same skip flag, and this screen finishes so back does
        // not return to it.
        AuthenticationSuccessActivity.launch(this, skipMode);
        finish();
    }

    /**
     * Built once on first tap and reused for later taps.
     */
    private AlertDialog photoDialog;

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(final View v) {
            int id = v.getId();
            // The photo and reset views open the source chooser; any other view using this
            // listener (the confirm text) validates and submits.
            if (id == R.id.image || id == R.id.text_reset) {
                if (photoDialog == null) {
                    photoDialog = new AlertDialog.Builder(AuthenticationActivity.this).setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                permissionHelper.request(new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        // Kept in a field so onActivityResult for request code 2
                                        // can check and promote the file the camera wrote.
                                        tempPhotoFile = PhotoFileUtils.startCamera(AuthenticationActivity.this, 2);
                                    }
                                });

                            } else if (which == 1) {
                                PhotoSelectActivity.launch(AuthenticationActivity.this, 1, 1, 10, null);
                            }
                        }
                    }).create();
                }
                // The keyboard is hidden first so it does not sit over the chooser dialog.
                KeyboardUtils.hideKeyboard(cardNumberInput);
                photoDialog.show();
            } else {
                // A full check beyond the 15/18 length rule; on failure only a warning toast
                // appears and nothing is submitted.
                if (!IdCardValidator.isValid(idCard)) {
                    showToast(RxViewInterface.ToastType.WARNING, "您输入的身份证号码有误, 请重新输入");
                    return;
                }
                AppSetup.prepareVerification();
                presenter.submitAuthentication(idCard, photoFile);
            }
        }
    };

    @Override
    protected boolean isBackToHome() {
        return skipMode || super.isBackToHome();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // File is Serializable. Saving both files keeps a pending camera target and a chosen photo
        // if the activity is recreated while another app is in front.
        outState.putSerializable("file_path", photoFile);
        outState.putSerializable("temp_file_path", tempPhotoFile);
        outState.putString("idcard", idCard);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoFile = (File) savedInstanceState.getSerializable("file_path");
        tempPhotoFile = (File) savedInstanceState.getSerializable("temp_file_path");
        idCard = savedInstanceState.getString("idcard");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result; an empty path leaves the previous photo in place.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String singleResult = data.getStringExtra(PhotoSelectActivity.singleResultKey);
            if (!TextUtils.isEmpty(singleResult)) {
                photoFile = new File(singleResult);
                tempPhotoFile = null;
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // A camera result is accepted only if the target file really exists; otherwise the old
            // photo stays.
            if (tempPhotoFile != null && tempPhotoFile.exists()) {
                photoFile = tempPhotoFile;
                tempPhotoFile = null;
            }
        }
        // Runs after any result, including cancellations, so the preview and button always reflect
        // the current photoFile. For example, after a cancelled camera shot, a previously chosen
        // photo is reloaded.
        if (photoFile != null && photoFile.exists()) {
            resetText.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the placeholder's space in the layout.
            imageLayout.setVisibility(View.INVISIBLE);

            // The photo check is already satisfied here, so only the card length decides.
            confirmText.setEnabled(!TextUtils.isEmpty(idCard) && (idCard.length() == 18 || idCard.length() == 15));
            int previewWidth = DensityUtils.dp2px(this, 150);
            int previewHeight = DensityUtils.dp2px(this, 100);
            // Memory caching is disabled so a new photo saved under a reused path is not shown
            // from a stale cached bitmap; the preview is cropped to 150×100 dp.
            Picasso.with(this).load(photoFile)
                    .placeholder(R.mipmap.bg_mess_default)
                    .error(R.mipmap.bg_mess_default)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .resize(previewWidth, previewHeight)
                    .centerCrop().into(photoImage);
        } else {
            // With no usable photo, the button is disabled whatever the card number.
            confirmText.setEnabled(false);
        }

    }

    @Override
    protected String getPageName() {
        return "实名认证";
    }
}
