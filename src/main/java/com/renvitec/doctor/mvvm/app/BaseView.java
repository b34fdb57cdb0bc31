package com.renvitec.doctor.mvvm.app;

/**
 * What every mvvm screen offers: the double-tap guard, int-typed toasts and the loading dialog.
 */
public interface BaseView {

    boolean isDoubleClick();

    void showToast(int type, String content);

    void showLoading(boolean isShow);

    /** Reloads the screen's data; screens with data to reload override it. */
    default void refreshData() {
    }
}
