/*
 * Posts the package name and channel to the channel-check address and turns the answer into one
 * code and a message for the caller. The HTTP call runs on the worker thread, so the callback does
 * too.
 */
package com.vivo.unionsdk.channel;

import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.net.BaseResponse;
import com.vivo.unionsdk.net.DataLoadCallback;
import com.vivo.unionsdk.net.HttpRequester;
import com.vivo.unionsdk.net.RequestError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server whether the channel is the one registered for the package.
 */
public class ChannelChecker {

    /**
     * Code 1: status OK and the channel is registered; 0: status OK alone; else the status code.
     */
    public static void check(String packageName, String channelInfo, final ChannelInfoManager.ChannelCheckCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", packageName);
        params.put("channelInfo", channelInfo);
        HttpRequester.request(SdkConstants.CHANNEL_CHECK_URL, params, new DataLoadCallback() {
            @Override
            public void onDataLoadFailed(RequestError requestError) {
                // There is no answer to parse, so the code is the HTTP status or -1 and the
                // message is null.
                callback.onCheckResult(requestError.code, null);
            }

            @Override
            public void onDataLoadSucceeded(BaseResponse response) {
                ChannelResponse channelResponse = new ChannelResponse();
                channelResponse.setStatusCode(response.getStatusCode());
                Map<String, String> data = (Map<String, String>) response.getData();
                if (data != null) {
                    // Boolean.parseBoolean is true only for "true" in any letter case, so a
                    // missing field counts as not registered.
                    channelResponse.setSuccess(Boolean.parseBoolean(data.get("success")));
                    channelResponse.setData(data.get("message"));
                }
                int code = channelResponse.getStatusCode();
                // Otherwise the server's own status code is passed on unchanged.
                if (channelResponse.isStatusOk()) {
                    code = channelResponse.isSuccess() ? 1 : 0;
                }
                callback.onCheckResult(code, channelResponse.getData());
            }
        }, Collections.<String, String>emptyMap());
    }
}
