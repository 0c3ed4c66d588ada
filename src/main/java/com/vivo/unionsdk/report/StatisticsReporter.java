/*
 * Posts an event id, its comma-joined params and the app's package name to the report address,
 * with the app's package and version name as headers. The outcome is only logged, on the worker
 * thread.
 */
package com.vivo.unionsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.config.RequestHeaders;
import com.vivo.unionsdk.net.BaseResponse;
import com.vivo.unionsdk.net.DataLoadCallback;
import com.vivo.unionsdk.net.HttpRequester;
import com.vivo.unionsdk.net.RequestError;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

/**
 * Sends an event with its params and the app's package to the server.
 */
public class StatisticsReporter {
    private static final String TAG = "StatisticsReporter";

    public static void report(Context context, final String eventId, String[] params) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("eventId", eventId);
        // {"a", "b"} is sent as "a,b", and a single "404" as "404".
        requestParams.put("params", TextUtils.join(",", params));
        requestParams.put("packageName", context.getPackageName());
        HttpRequester.request(SdkConstants.REPORT_URL, requestParams, new DataLoadCallback() {
            @Override
            public void onDataLoadFailed(RequestError requestError) {
                // Nothing is retried; a failed report is only logged with the RequestError's code
                // and message.
                LOG.e(TAG, "report " + eventId + " failed: " + requestError);
            }

            @Override
            public void onDataLoadSucceeded(BaseResponse response) {
                LOG.d(TAG, "reported " + eventId);
            }
        }, new RequestHeaders(context));
    }
}
