package com.lorritor.support.rxintegration.mvp;

/**
 * 类描述：MVP 中 View 层的公共接口，提供 Toast 和加载框
 */

public interface RxViewInterface {

    /**
     * Toast 的类型
     */
    enum ToastType {
        DEFAULT, SUCCESS, ERROR, WARNING
    }

    void showToast(ToastType toastType, String msg);

    void showLoading();

    void hideLoading();
}
