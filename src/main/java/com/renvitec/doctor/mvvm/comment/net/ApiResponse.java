package com.renvitec.doctor.mvvm.comment.net;

/**
 * The server's answer: {"resultCode":200,"message":"...","info":{...}}.
 */
public class ApiResponse<T> {
    public int resultCode;
    public String message;
    /**
     * The request path the answer belongs to.
     */
    public String path;
    public T info;

    public ApiResponse(int resultCode, String message, String path, T info) {
        this.resultCode = resultCode;
        this.message = message;
        this.path = path;
        this.info = info;
    }
}
