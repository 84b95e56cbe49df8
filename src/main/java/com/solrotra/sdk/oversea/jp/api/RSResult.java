package com.solrotra.sdk.oversea.jp.api;

import com.google.gson.GsonBuilder;

/**
 * The result handed to the game: a code (200 is success), a message and optional data.
 */
public class RSResult<T> {

    private int code;
    private String msg;
    private T data;

    public RSResult() {
    }

    public RSResult(int code, String msg) {
        this(code, msg, null);
    }

    public RSResult(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Only 200 counts as success, so 201 or 204 do not.
     */
    public boolean isSuccess() {
        return code == 200;
    }

    /** The JSON of code, msg and data. */
    @Override
    public String toString() {
        // serializeNulls keeps absent fields as null keys, e.g.
        // {"code":400,"msg":"x","data":null}.
        return new GsonBuilder().serializeNulls().create().toJson(this);
    }
}
