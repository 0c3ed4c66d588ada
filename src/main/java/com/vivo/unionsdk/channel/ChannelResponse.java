/*
 * Response holder for a channel request with a raw data string, a success flag and an HTTP status
 * code, overriding BaseResponse's status accessors.
 */
package com.vivo.unionsdk.channel;

import com.vivo.unionsdk.net.BaseResponse;

import java.net.HttpURLConnection;

public class ChannelResponse extends BaseResponse {
    public String data;
    public boolean success;
    public int statusCode;

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    public String getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * True only for status 200; the success flag is stored separately and is not derived from it.
     */
    public boolean isStatusOk() {
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    public void setStatusCode(int code) {
        this.statusCode = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
