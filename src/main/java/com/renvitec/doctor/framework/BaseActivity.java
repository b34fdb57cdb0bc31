/*
 * Base class for the app's activities. When content is set it tints the status bar, and through
 * the lifecycle it reports page and session events to MobclickAgent. While the activity is
 * resumed, the MessageNotifier singleton is attached to it. It also serves as the
 * LoadingToastHost: one lazily created LoadingDialog and typed toasts through ToastHelper. Back
 * can send the task to the launcher instead of finishing, and the app can be relaunched from here.
 * Page tracking stays off until trackPage is set, and only then is getPageName read.
 */
package com.renvitec.doctor.framework;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.renvitec.doctor.R;
import com.renvitec.doctor.notify.MessageNotifier;
import com.renvitec.ui_library.utils.StatusBarUtil;
import com.renvitec.ui_library.widget.LoadingDialog;
import com.renvitec.ui_library.widget.ToastHelper;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity implements LoadingToastHost {
    /**
     * Created on the first showLoading and reused after that, so repeated calls never stack
     * dialogs; it stays null if loading is never shown.
     */
    private LoadingDialog loadingDialog;

    /**
     * 页面统计
     */
    protected boolean trackPage = false;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The tint is applied after the layout is set, so it acts on the inflated window; a
        // subclass that returns false from isStatusBarColorEnabled keeps the default bar.
        if (isStatusBarColorEnabled()) {
            StatusBarUtil.setStatusBarColor(this, R.color.color_18a2ff);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start/end events depend on trackPage, but session onResume/onPause are always sent;
        // onPause has the same guard, so every onPageStart gets a matching onPageEnd.
        if (trackPage) {
            MobclickAgent.onPageStart(getPageName());
        }
        MobclickAgent.onResume(this);
        // Only the resumed activity is attached, because onPause detaches the notifier before the
        // next activity resumes and attaches itself.
        MessageNotifier.getInstance().attach(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (trackPage) {
            MobclickAgent.onPageEnd(getPageName());
        }
        MobclickAgent.onPause(this);
        MessageNotifier.getInstance().detach();
    }

    public boolean getTrackPage() {
        return trackPage;
    }

    public void setTrackPage(boolean trackPage) {
        this.trackPage = trackPage;
    }

    /**
     * Only read when trackPage is true; the result is passed as-is to onPageStart and onPageEnd.
     */
    protected abstract String getPageName();

    protected <T extends View> T findView(@IdRes int id) {
        // Unchecked cast: the type inferred at the call site must match the real view class, or a
        // ClassCastException is thrown there.
        return (T) findViewById(id);
    }

    @Override
    public void showToast(RxViewInterface.ToastType toastType, String toastMsg) {
        // A null or empty message is dropped, and a toastType that matches none of the four
        // branches shows nothing.
        if (TextUtils.isEmpty(toastMsg)) {
            return;
        }
        if (toastType == RxViewInterface.ToastType.DEFAULT) {
            ToastHelper.getInstance(getApplication()).show(toastMsg);
        } else if (toastType == RxViewInterface.ToastType.SUCCESS) {
            ToastHelper.getInstance(getApplication()).showSuccess(toastMsg);
        } else if (toastType == RxViewInterface.ToastType.ERROR) {
            ToastHelper.getInstance(getApplication()).showError(toastMsg);
        } else if (toastType == RxViewInterface.ToastType.WARNING) {
            ToastHelper.getInstance(getApplication()).showWarning(toastMsg);
        }
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The isShowing guard makes repeated showLoading calls do nothing while the dialog is up;
        // hideLoading dismisses the same instance.
        if (!loadingDialog.isShowing()) {
            LoadingDialog dialog = loadingDialog;
            dialog.show();
            // GrowingIO埋点
            boolean tracked = false;
            // After show(), VdsAgent.isRightClass is asked in turn about Dialog, Toast,
            // TimePickerDialog and PopupMenu; the tracked flag stops at the first match, so the
            // show is reported at most once.
            if (VdsAgent.isRightClass("com/renvitec/ui_library/widget/LoadingDialog", "show", "()V",
                    "android/app/Dialog")) {
                VdsAgent.showDialog(dialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/renvitec/ui_library/widget/LoadingDialog", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) dialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/renvitec/ui_library/widget/LoadingDialog", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/renvitec/ui_library/widget/LoadingDialog", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
            }
        }
    }

    @Override
    public void hideLoading() {
        // Does nothing if showLoading was never called or the dialog is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // When a subclass returns true, Back starts the HOME intent instead of finishing, so this
        // activity stays alive behind the launcher.
        if (isBackToHome()) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 默认不可以退到后台
     */
    protected boolean isBackToHome() {
        return false;
    }

    /**
     * 子类如果需要新的沉浸式，请重写此方法，并返回false
     *
     * @return 是否启用沉浸式状态栏功能，默认为true
     */
    protected boolean isStatusBarColorEnabled() {
        return true;
    }

    /**
     * 重启app
     */
    public void restartApp() {
        // Builds the launcher intent for this package and starts it from the Application context;
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of the launch
        // activity in its task.
        Intent i = getApplication().getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplication().startActivity(i);
        System.gc();
    }
}
