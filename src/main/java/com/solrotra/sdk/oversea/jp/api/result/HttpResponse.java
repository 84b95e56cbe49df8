/*
 * Immutable holder of one parsed server answer: its code, message and typed data, with a toString
 * for logs.
 */
package com.solrotra.sdk.oversea.jp.api.result;

/**
 * A server answer {"code":..,"msg":..,"data":..}.
 */
public class HttpResponse<T> {

    private final int code;
    private final String msg;
    /**
     * Null when the answer carries no data, as HttpCallback.parse produces for a body that is not
     * JSON.
     */
    private final T data;

    public HttpResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
