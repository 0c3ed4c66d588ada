package com.vivo.unionsdk.net;

/**
 * A server answer: its code and its data (a Map<String, String> when the data is an object).
 */
public class BaseResponse {
    public int statusCode;
    public Object data;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int code) {
        this.statusCode = code;
    }

    public Object getData() {
        return data;
    }
}
