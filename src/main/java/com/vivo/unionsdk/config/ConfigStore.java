/*
 * Key-value configuration store that keeps an in-memory map in front of SdkPreferenceHelper.
 * Writes go to both but skip values equal to the cached one; reads check the map first and fall
 * back to preferences.
 */
package com.vivo.unionsdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkPreferenceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 联运sdk相关配置信息
 */
public class ConfigStore {

    public Map<String, String> cache;
    public Context context;

    public ConfigStore(Context appContext) {
        context = appContext;
        cache = new HashMap<String, String>();
    }

    /**
     * Writes are wrapped in a preference batch; a null map does nothing.
     */
    public void saveConfigs(Map<String, String> configs) {
        if (configs != null) {
            SdkPreferenceHelper.getInstance(context).beginBatch();
            for (Map.Entry<String, String> config : configs.entrySet()) {
                saveConfig(config.getKey(), config.getValue());
            }
            SdkPreferenceHelper.getInstance(context).endBatch();
        }
    }

    public void saveConfig(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // The cache starts empty, so the first write of each key reaches preferences unless the
        // value is null.
        if (!TextUtils.equals(value, cache.get(key))) {
            cache.put(key, value);
            SdkPreferenceHelper.getInstance(context).putConfig(key, value);
        }
    }

    public String getConfig(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            // An empty key returns "" rather than the default.
            return "";
        }

        String result = cache.get(key);
        // An empty cached value also falls through to preferences, and the value read there is not
        // put into the cache.
        if (TextUtils.isEmpty(result)) {
            result = SdkPreferenceHelper.getInstance(context).getConfig(key, defaultValue);
        }
        return result;
    }

}
