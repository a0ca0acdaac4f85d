package com.talnovex.modelapp.net;

/**
 * The server's reply: code 1 is success, 10086 is not logged in, msg explains, data carries the
 * result.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private String time;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getTime() {
        return time;
    }

    public T getData() {
        return data;
    }
}
