package com.renvitec.doctor.framework;

import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;

/**
 * The answer to a request made while the host shows its loading dialog: the dialog goes, and a
 * failed answer shows its message as an error instead of reaching onSuccess. Like NetCallback,
 * subclass it with a concrete type: that is the type the info is read as.
 */
public abstract class LoadingCallback<T> extends NetCallback<T> {
    private final LoadingToastHost host;
    private final boolean infoNeeded;

    /**
     * Failed: a resultCode other than 200.
     */
    protected LoadingCallback(LoadingToastHost host) {
        this(host, false);
    }

    /**
     * infoNeeded: failed when the answer has no info (a load), whatever its resultCode.
     */
    protected LoadingCallback(LoadingToastHost host, boolean infoNeeded) {
        this.host = host;
        this.infoNeeded = infoNeeded;
    }

    @Override
    public void onResult(ApiResponse<T> response) {
        host.hideLoading();
        if (infoNeeded ? response.info == null : response.resultCode != 200) {
            host.showToast(RxViewInterface.ToastType.ERROR, response.message);
            return;
        }
        onSuccess(response.info);
    }

    protected abstract void onSuccess(T info);
}
