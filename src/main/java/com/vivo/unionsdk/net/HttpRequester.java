/*
 * Sends a URL-encoded form POST on the single worker thread and hands the result to a
 * DataLoadCallback on that same thread. A 200 answer is parsed as JSON: "code" becomes the status
 * code and "data" the data, with a JSON object turned into a string map. A non-200 status becomes
 * a RequestError with that status, and an I/O or JSON failure one with code -1. Since the worker
 * thread runs its queue in order, requests run one after another in call order.
 */
package com.vivo.unionsdk.net;

import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * Posts a form on the worker thread and reads the JSON answer {"code": .., "data": ..}; a data
 * object becomes a Map<String, String>.
 */
public class HttpRequester {
    /**
     * Applies separately to connecting and to reading.
     */
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    public static void request(final String url, final Map<String, String> params, final DataLoadCallback callback,
                               final Map<String, String> headers) {
        ThreadUtils.runOnWorkerThread(new SafetyTask() {
            @Override
            public void doTask() {
                BaseResponse response = new BaseResponse();
                RequestError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    // Makes the request a POST with a body.
                    connection.setDoOutput(true);
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // Pairs are joined with "&" in map iteration order, and a null value is
                        // sent as the text "null"; {"a": "x y"} becomes "a=x+y".
                        form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.toString().getBytes("UTF-8"));
                    }
                    // A 404, for example, yields RequestError(404, message), and the body is not
                    // read.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        error = new RequestError(connection.getResponseCode(), connection.getResponseMessage());
                    } else {
                        // The "\\A" delimiter makes next() return the whole body; an empty body
                        // fails to parse as JSON and gives code -1.
                        Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                        JSONObject json = new JSONObject(body.hasNext() ? body.next() : "");
                        response.setStatusCode(json.getInt("code"));
                        // A missing or null "data" gives null data; arrays and plain values are
                        // kept as org.json returns them.
                        response.data = json.isNull("data") ? null : json.get("data");
                        if (response.data instanceof JSONObject) {
                            response.data = toMap((JSONObject) response.data);
                        }
                    }
                    connection.disconnect();
                } catch (IOException | JSONException e) {
                    error = new RequestError(-1, e.toString());
                }
                // Exceptions of other types reach SafetyTask, which logs them, and then neither
                // callback method is called.
                if (error != null) {
                    callback.onDataLoadFailed(error);
                } else {
                    callback.onDataLoadSucceeded(response);
                }
            }
        });
    }

    /**
     * Copies each top-level key with getString; nested values are not turned into maps.
     */
    private static Map<String, String> toMap(JSONObject object) throws JSONException {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
        return map;
    }
}
