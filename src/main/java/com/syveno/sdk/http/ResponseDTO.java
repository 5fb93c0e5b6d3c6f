/*
 * Generic response envelope read from JSON: an integer status code, a message and a payload of
 * type T, exposed through getters only.
 */
package com.syveno.sdk.http;

/**
 * 接口的统一返回体
 */
public class ResponseDTO<T> {
    /**
     * code of an answer that succeeded
     */
    public static final int CODE_SUCCESS = 200;

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
