package com.renvitec.doctor.mvvm.comment.net;

/**
 * Receives a request's answer on the main thread. The type argument given by the subclass is
 * the type that {@link ApiResponse#info} is read as.
 */
public abstract class NetCallback<T> {
    public abstract void onResult(ApiResponse<T> response);
}
