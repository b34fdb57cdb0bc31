/*
 * Base activity that screens extend to share BaseView behaviour. It recolours the status bar after
 * each setContentView. It ties Umeng page and session tracking, and attaching the message
 * notifier, to onResume and onPause. It adds a 500 ms double-click guard, typed toasts and a
 * loading dialog created on first use. It also runs a runtime-permission flow: requestPermissions
 * asks only for permissions not yet granted and stores the callback by request code, then
 * onRequestPermissionsResult hands the result to handlePermissionResult, which removes and calls
 * that callback. A share board set by a subclass also receives permission results, activity
 * results and a release on destroy.
 */
package com.renvitec.doctor.mvvm.app;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.renvitec.doctor.R;
import com.renvitec.doctor.notify.MessageNotifier;
import com.renvitec.doctor.third.share.ShareBoard;
import com.renvitec.doctor.third.share.ShareHelper;
import com.renvitec.ui_library.utils.StatusBarUtil;
import com.renvitec.ui_library.widget.LoadingDialog;
import com.renvitec.ui_library.widget.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 基类
 *
 */
public abstract class AppActivity extends AppCompatActivity implements BaseView {

    /** 上次点击时间 */
    private long lastClickTime;
    /**
     * Null until the first showLoading(true), then kept and reused; hiding before any show does
     * nothing.
     */
    private LoadingDialog loadingDialog;
    /** 权限请求回调集 */
    private SparseArray<PermissionCallback> permissionCallbacks;
    /** 分享面板 */
    protected ShareBoard shareBoard;
    /** 分享助手 */
    protected ShareHelper shareHelper;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The colour is applied after the layout is set, so every setContentView(int) call
        // reapplies setStatusBarColor, which subclasses may override.
        setStatusBarColor();
    }

    /**
     * 页面统计名称
     *
     * @return null 表示不统计页面
     */
    protected abstract String getPageName();

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng 页面统计
        if (getPageName() != null) {
            MobclickAgent.onPageStart(getPageName());
        }
        // Umeng 埋点统计
        MobclickAgent.onResume(this);
        // The notifier singleton is attached here and detached in onPause, so it holds this
        // activity only between resume and pause.
        MessageNotifier.getInstance().attach(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng 页面统计
        if (getPageName() != null) {
            MobclickAgent.onPageEnd(getPageName());
        }
        // Umeng 埋点统计
        MobclickAgent.onPause(this);
        MessageNotifier.getInstance().detach();
    }

    /** 设置状态栏颜色 */
    protected void setStatusBarColor() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_18a2ff);
    }

    /**
     * 是否重复点击
     * @return true重复点击
     */
    @Override
    public boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        // The window is measured from the last accepted click. Example: a click accepted at 1000
        // ms makes one at 1400 ms return true without moving lastClickTime, and one at 1600 ms is
        // 600 ms after 1000 and returns false.
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 弹出toast控件
     * type (int): 0:弹出成功的toast
     *             1:弹出失败的toast
     *             2:弹出警告的toast
     *             3:正常toast(默认提示框)
     */
    @Override
    public void showToast(int type, String content) {
        // Null or empty content shows nothing, and a type outside 0 to 3 is ignored.
        if (!TextUtils.isEmpty(content)) {
            if (type == 0) {
                ToastHelper.getInstance(getApplication()).showSuccess(content);
            } else if (type == 1) {
                ToastHelper.getInstance(getApplication()).showError(content);
            } else if (type == 2) {
                ToastHelper.getInstance(getApplication()).showWarning(content);
            } else if (type == 3) {
                ToastHelper.getInstance(getApplication()).show(content);
            }
        }
    }

    /**
     * 控制加载中的状态
     */
    @Override
    public void showLoading(boolean isShow) {
        if (isShow) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            // A dialog that is already showing is left alone, so repeated showLoading(true) calls
            // give one dialog and one GrowingIO event.
            if (!loadingDialog.isShowing()) {
                LoadingDialog dialog = loadingDialog;
                dialog.show();
                // GrowingIO 弹窗显示埋点
                int handled = 0;
                // GrowingIO is told about the show. isRightClass picks the reporting call that
                // matches the dialog's type, and handled skips the later checks once one matches,
                // so at most one event is sent.
                if (VdsAgent.isRightClass("com/renvitec/ui_library/widget/LoadingDialog", "show", "()V",
                        "android/app/Dialog")) {
                    VdsAgent.showDialog((Dialog) dialog);
                    handled = 1;
                }
                if (handled == 0 && VdsAgent.isRightClass("com/renvitec/ui_library/widget/LoadingDialog", "show", "()V",
                        "android/widget/Toast")) {
                    VdsAgent.showToast((Toast) (Object) dialog);
                    handled = 1;
                }
                if (handled == 0 && VdsAgent.isRightClass("com/renvitec/ui_library/widget/LoadingDialog", "show", "()V",
                        "android/app/TimePickerDialog")) {
                    VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
                    handled = 1;
                }
                if (handled == 0 && VdsAgent.isRightClass("com/renvitec/ui_library/widget/LoadingDialog", "show", "()V",
                        "android/widget/PopupMenu")) {
                    VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
                }
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Both lists are null when nothing was denied. Otherwise they line up by index: entry i of
     * neverAskAgainList is true when shouldShowRequestPermissionRationale returned false for entry
     * i of deniedList.
     */
    public interface PermissionCallback {
        /**
         * 权限结果回调
         *
         * @param requestCode     request code
         * @param deniedList      被拒绝的权限数组
         * @param neverAskAgainList 是否是 NeverAskAgain 的数组
         */
        void onPermissionResult(int requestCode, List<String> deniedList, List<Boolean> neverAskAgainList);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This activity's own callbacks are served first, and then the same result goes to the
        // share board when one is set.
        handlePermissionResult(requestCode, permissions, grantResults);
        if (shareBoard != null) {
            shareBoard.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareBoard != null) {
            shareBoard.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareBoard != null) {
            shareBoard.release();
        }
    }

    public void requestPermissions(int requestCode, @NonNull String[] permissions, @NonNull PermissionCallback callback) {
        // Below Android M, permissions are granted at install, so the callback fires at once with
        // null lists. An empty permissions array gets the same immediate result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
            List<String> each = null;
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    if (each == null) {
                        each = new ArrayList<>();
                    }
                    each.add(p);
                }
            }
            // When everything is already granted, no system dialog appears and the callback runs
            // synchronously with nulls.
            if (each == null) {
                callback.onPermissionResult(requestCode, null, null);
            } else {
                if (permissionCallbacks == null) {
                    permissionCallbacks = new SparseArray<>();
                }
                // SparseArray.put replaces any callback still pending under the same request code.
                permissionCallbacks.put(requestCode, callback);
                // Only the missing permissions are requested, so the result arrays later cover
                // that subset and not the caller's full array.
                ActivityCompat.requestPermissions(this, each.toArray(new String[each.size()]), requestCode);
            }
        } else {
            callback.onPermissionResult(requestCode, null, null);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionCallbacks != null) {
            PermissionCallback callback = permissionCallbacks.get(requestCode);
            if (callback != null) {
                // The entry is removed before the call, so a repeated result for this code finds
                // no callback and is ignored.
                permissionCallbacks.remove(requestCode);
                List<String> deniedPermissions = null;
                List<Boolean> deniedNeverAskAgainList = null;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (deniedPermissions == null) {
                            deniedPermissions = new ArrayList<>();
                        }
                        if (deniedNeverAskAgainList == null) {
                            deniedNeverAskAgainList = new ArrayList<>();
                        }
                        deniedPermissions.add(permissions[i]);
                        deniedNeverAskAgainList.add(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]));
                    }
                }
                callback.onPermissionResult(requestCode, deniedPermissions, deniedNeverAskAgainList);
            }
        }
    }
}
