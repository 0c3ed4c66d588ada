package com.vivo.unionsdk.config;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * The headers of a server request: the app's package name and version name.
 */
public class RequestHeaders extends HashMap<String, String> {

    public RequestHeaders(Context context) {
        put("packageName", context.getPackageName());
        try {
            put("versionName", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            put("versionName", "");
        }
    }
}
