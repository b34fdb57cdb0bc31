/*
 * Base fragment that merges several separate signals into one visible or invisible state, kept in
 * visibleToUser: activity creation, setUserVisibleHint, onHiddenChanged, resume and pause.
 * dispatchVisibility changes that state only on a real transition and won't turn visible while an
 * AppFragment parent is invisible. Each change is passed on to child AppFragments that are shown
 * and hinted visible. Turning visible fires onFirstVisible once per view lifetime and starts Umeng
 * page tracking, and turning invisible ends it. It also carries the activity base's double-click
 * guard, typed toasts and reusable loading dialog with GrowingIO reporting.
 */
package com.renvitec.doctor.mvvm.app;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.ui_library.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Fragment 基类
 *
 */
@Instrumented
public abstract class AppFragment extends Fragment implements BaseView {

    /**
     * Reset in onDestroyView, so onFirstVisible runs again when the view is rebuilt.
     */
    private boolean firstVisible = true;
    /**
     * Hint changes that arrive before onActivityCreated are not dispatched while this is false.
     */
    private boolean viewCreated = false;
    /**
     * Holds the state last set by dispatchVisibility; children read it through isVisibleNow to
     * decide whether they may turn visible.
     */
    private boolean visibleToUser = false;
    /** 上次点击时间 */
    private long lastClickTime;
    private LoadingDialog loadingDialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        // Hints given before this point were only stored, so the initial visible state is
        // dispatched here.
        if (!isHidden() && getUserVisibleHint()) {
            dispatchVisibility(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (viewCreated) {
            if (isVisibleToUser && !visibleToUser) {
                dispatchVisibility(true);
            } else if (!isVisibleToUser && visibleToUser) {
                dispatchVisibility(false);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        VdsAgent.onFragmentHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
        if (hidden) {
            dispatchVisibility(false);
        } else {
            dispatchVisibility(true);
        }
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        // On the first resume firstVisible is still true and this is skipped, which leaves the
        // first appearance to onActivityCreated. Later resumes, such as returning from the
        // background, restore visibility here.
        if (!firstVisible && !isHidden() && !visibleToUser && getUserVisibleHint()) {
            dispatchVisibility(true);
        }
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        // A fragment that is hidden or hinted invisible is already off, so only a currently
        // visible one is switched off and its page ended.
        if (visibleToUser && getUserVisibleHint()) {
            dispatchVisibility(false);
        }
    }

    private void dispatchVisibility(boolean visible) {
        // Example: a tab fragment inside an invisible AppFragment parent stays invisible. When the
        // parent later turns visible, dispatchToChildren reaches it again.
        if (visible && isParentHidden()) {
            return;
        }

        if (visibleToUser == visible) {
            return;
        }

        visibleToUser = visible;
        // On show, the parent starts its page before its children. On hide, children go first and
        // the parent ends last, so child page spans nest inside the parent's.
        if (visible) {
            if (firstVisible) {
                firstVisible = false;
                onFirstVisible();
            }
            trackPageStart();
            dispatchToChildren(true);
        } else {
            dispatchToChildren(false);
            trackPageEnd();
        }
    }

    private boolean isParentHidden() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof AppFragment) {
            return !((AppFragment) parentFragment).isVisibleNow();
        }
        return false;
    }

    private boolean isVisibleNow() {
        return visibleToUser;
    }

    private void dispatchToChildren(boolean visible) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment f : fragments) {
                // Hidden or hint-invisible children are skipped, so a background tab does not
                // start tracking when its parent appears.
                if (f instanceof AppFragment && !f.isHidden() && f.getUserVisibleHint()) {
                    ((AppFragment) f).dispatchVisibility(visible);
                }
            }
        }
    }

    /** 第一次可见时回调 */
    public void onFirstVisible() {
    }

    protected abstract String getPageName();

    public void trackPageStart() {
        // Umeng 页面统计
        String pageName = getPageName();
        // A null or empty page name turns off tracking for this fragment.
        if (!TextUtils.isEmpty(pageName)) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    public void trackPageEnd() {
        // Umeng 页面统计
        String pageName = getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        firstVisible = true;
    }

    /**
     * 是否重复点击
     * @return true重复点击
     */
    @Override
    public boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        // A rejected click leaves lastClickTime unchanged, so the 500 ms runs from the last
        // accepted click.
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
        if (!TextUtils.isEmpty(content)) {
            if (type == 0) {
                // The application instance is used instead of getActivity(), which can be null
                // once the fragment is detached.
                com.renvitec.ui_library.widget.ToastHelper.getInstance(BaseApplication.getInstance()).showSuccess(content);
            } else if (type == 1) {
                com.renvitec.ui_library.widget.ToastHelper.getInstance(BaseApplication.getInstance()).showError(content);
            } else if (type == 2) {
                com.renvitec.ui_library.widget.ToastHelper.getInstance(BaseApplication.getInstance()).showWarning(content);
            } else if (type == 3) {
                com.renvitec.ui_library.widget.ToastHelper.getInstance(BaseApplication.getInstance()).show(content);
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
                // The dialog is built from getActivity(), so the first showLoading(true) must come
                // while the fragment is attached; later calls reuse it.
                loadingDialog = new LoadingDialog(getActivity());
            }
            if (!loadingDialog.isShowing()) {
                LoadingDialog dialog = loadingDialog;
                dialog.show();
                // GrowingIO 弹窗显示埋点
                int handled = 0;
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

}
