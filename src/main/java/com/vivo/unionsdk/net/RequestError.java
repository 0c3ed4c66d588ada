package com.vivo.unionsdk.net;

/**
 * A failed request: the HTTP status, or -1 when no readable answer came.
 */
public class RequestError {
    public int code;
    public String message;

    public RequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "RequestError{code=" + code + ", message=" + message + "}";
    }
}
