/*
 * Base support-library Fragment with the same loading/toast host, page tracking and visibility
 * callbacks as the conversation list base. It also forwards resume, pause, visibility hint and
 * hidden changes to VdsAgent. onResume/onPause and setUserVisibleHint share the created and
 * userVisible flags, so onVisibleToUser and onInvisibleToUser fire only when this fragment and its
 * parent are both marked visible.
 */
package com.renvitec.doctor.framework;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.ui_library.widget.LoadingDialog;
import com.renvitec.ui_library.widget.ToastHelper;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.umeng.analytics.MobclickAgent;

@Instrumented
public abstract class BaseFragment extends Fragment implements LoadingToastHost {
    /**
     * Lazily created with the host activity on the first showLoading and reused after that.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set in onActivityCreated; hint changes arriving before it fire no callbacks.
     */
    protected boolean created;
    /**
     * The last hint received, used to fire callbacks only when the hint actually changes.
     */
    protected boolean userVisible;

    @Override
    public void onResume() {
        // VdsAgent is notified before the super call here, in onPause and in setUserVisibleHint;
        // onHiddenChanged reports after super.
        VdsAgent.onFragmentResume(this);
        super.onResume();

        // 页面统计
        MobclickAgent.onPageStart(getPageName());

        // Counts as visible only when this hint and any parent's hint are true, so off-screen
        // pager pages resume without a callback.
        if (getUserVisibleHint() && (getParentFragment() == null || getParentFragment().getUserVisibleHint())) {
            onVisibleToUser();
        }
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();

        // 页面统计
        MobclickAgent.onPageEnd(getPageName());

        // Mirrors onResume, so a pause after a reported resume always produces onInvisibleToUser.
        if (getUserVisibleHint() && (getParentFragment() == null || getParentFragment().getUserVisibleHint())) {
            onInvisibleToUser();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Fires only on false→true or true→false changes after created. Example: true then true
        // calls onVisibleToUser once; a change before onActivityCreated is left for onResume to
        // report.
        if (!userVisible && isVisibleToUser && created) {
            if (getParentFragment() == null || getParentFragment().getUserVisibleHint()) {
                onVisibleToUser();
            }
        } else if (userVisible && !isVisibleToUser && created) {
            if (getParentFragment() == null || getParentFragment().getUserVisibleHint()) {
                onInvisibleToUser();
            }
        }
        // Stored whether or not a callback fired, so a repeated value stays silent.
        userVisible = isVisibleToUser;
    }

    /**
     * 页面名称，用于友盟统计
     */
    protected abstract String getPageName();

    /**
     * 当页面显示时调用
     */
    public void onVisibleToUser() {
    }

    /**
     * 当页面不可见时调用
     */
    public void onInvisibleToUser() {
    }

    @Override
    public void showToast(RxViewInterface.ToastType toastType, String toastMsg) {
        if (TextUtils.isEmpty(toastMsg)) {
            return;
        }
        if (toastType == RxViewInterface.ToastType.DEFAULT) {
            ToastHelper.getInstance(getActivity().getApplication()).show(toastMsg);
        } else if (toastType == RxViewInterface.ToastType.SUCCESS) {
            ToastHelper.getInstance(getActivity().getApplication()).showSuccess(toastMsg);
        } else if (toastType == RxViewInterface.ToastType.ERROR) {
            ToastHelper.getInstance(getActivity().getApplication()).showError(toastMsg);
        } else if (toastType == RxViewInterface.ToastType.WARNING) {
            ToastHelper.getInstance(getActivity().getApplication()).showWarning(toastMsg);
        }
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        // Repeated calls do nothing while the dialog is showing; after show(), the class checks
        // below report it to VdsAgent at most once.
        if (!loadingDialog.isShowing()) {
            LoadingDialog dialog = loadingDialog;
            dialog.show();
            // GrowingIO埋点
            boolean tracked = false;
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
        // Does nothing when no dialog exists or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only VdsAgent is told about hide/show changes; onVisibleToUser and onInvisibleToUser are
        // not called here.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }
}
