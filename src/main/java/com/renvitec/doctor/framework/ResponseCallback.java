package com.renvitec.doctor.framework;

/**
 * The answer of a presenter's request: onSuccess with the server's code, message and data, or
 * onFailure with the code and message of a failed request.
 */
public abstract class ResponseCallback<T> {

    public abstract void onSuccess(int errorCode, String errorMsg, T data);

    public void onFailure(int errorCode, String errorMsg) {
    }
}
