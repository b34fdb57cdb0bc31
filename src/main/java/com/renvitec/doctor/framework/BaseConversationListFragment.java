/*
 * Extends the IM library's conversation list fragment with the same loading dialog and typed
 * toasts as BaseActivity, plus page tracking and visibility callbacks. onCreateView lets the
 * superclass build the list view, then passes it to initView. When setUri gets null, it builds a
 * default conversation-list URI with one query flag per conversation type. onResume/onPause and
 * setUserVisibleHint work together through the created and userVisible flags. The result is that
 * onVisibleToUser and onInvisibleToUser fire only when this fragment and any parent fragment are
 * both marked user-visible.
 */
package com.renvitec.doctor.framework;

import android.app.TimePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.renvitec.ui_library.widget.LoadingDialog;
import com.renvitec.ui_library.widget.ToastHelper;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * 会话列表Fragment基类
 */
public abstract class BaseConversationListFragment extends ConversationListFragment implements LoadingToastHost {
    /**
     * Lazily created on the first showLoading, bound to the host activity, and reused after that.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set in onActivityCreated; until then setUserVisibleHint fires no callbacks, and onResume
     * reports visibility instead.
     */
    protected boolean created;
    /**
     * Holds the last value passed to setUserVisibleHint, so only real changes trigger callbacks.
     */
    protected boolean userVisible;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initView runs after the superclass has inflated the list layout, so subclasses can look
        // up its views.
        initView(view, savedInstanceState);
        return view;
    }

    /**
     * 视图初始化
     */
    protected abstract void initView(View view, @Nullable Bundle savedInstanceState);

    @Override
    public void setUri(@Nullable Uri uri) {
        if (uri == null) {
            // Default used when the caller passes null: private, customer service and group types
            // get "false" and system gets "true", keyed by each type's getName().
            uri = Uri.parse("rong://com.renvitec.doctor").buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")
                    .appendQueryParameter(Conversation.ConversationType.CUSTOMER_SERVICE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                    .build();
        }
        super.setUri(uri);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 页面统计
        String pageName = getPageName();
        // No page event is sent when getPageName returns null or empty; onPause uses the same
        // check, so start and end stay paired.
        if (!TextUtils.isEmpty(pageName)) {
            MobclickAgent.onPageStart(pageName);
        }

        // Resuming counts as becoming visible only if this fragment's hint and its parent's hint
        // (if there is a parent) are both true; a resumed but off-screen pager page is not
        // reported.
        if (getUserVisibleHint() && (getParentFragment() == null || getParentFragment().getUserVisibleHint())) {
            onVisibleToUser();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // 页面统计
        String pageName = getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            MobclickAgent.onPageEnd(pageName);
        }

        // Mirrors onResume, so each onVisibleToUser from a resume is followed by one
        // onInvisibleToUser when paused.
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
        super.setUserVisibleHint(isVisibleToUser);
        // Only transitions fire: false→true calls onVisibleToUser and true→false calls
        // onInvisibleToUser, and only after created. Example: a pager sets true before
        // onActivityCreated, so no callback happens here and onResume reports it later.
        if (!userVisible && isVisibleToUser && created) {
            if (getParentFragment() == null || getParentFragment().getUserVisibleHint()) {
                onVisibleToUser();
            }
        } else if (userVisible && !isVisibleToUser && created) {
            if (getParentFragment() == null || getParentFragment().getUserVisibleHint()) {
                onInvisibleToUser();
            }
        }
        // Recorded even when created is false or the parent is hidden, so the same value arriving
        // again does not fire a callback.
        userVisible = isVisibleToUser;
    }

    /**
     * Returning null or empty turns off page tracking for this fragment.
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
            // The Application is reached through getActivity(), so toasts must be shown while the
            // fragment is attached.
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
            // Built with getActivity(), so the first showLoading must happen while the fragment is
            // attached.
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            LoadingDialog dialog = loadingDialog;
            dialog.show();
            // GrowingIO埋点
            boolean tracked = false;
            // After show(), the VdsAgent class checks run in order; the tracked flag stops at the
            // first match, so the show is reported at most once.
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
        // Does nothing if loading was never shown or the dialog is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
