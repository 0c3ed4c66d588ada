/*
 * Keeps the SDK's channel, channel state, last update time and config values in one private
 * preferences file, "sdk_preferences". One shared instance is handed out per application context,
 * and config keys are stored with the prefix "config_". Single writes apply at once, while config
 * writes between beginBatch and endBatch collect in one editor and reach the file together.
 */
package com.vivo.unionsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values, in one SharedPreferences file of the app.
 */
public class SdkPreferenceHelper {
    public static SdkPreferenceHelper instance;

    public Context context;
    public SharedPreferences preferences;
    // Open between beginBatch and endBatch; putConfig writes into it instead of applying at once.
    public SharedPreferences.Editor batchEditor;

    public SdkPreferenceHelper(Context appContext) {
        context = appContext;
        preferences = appContext.getSharedPreferences("sdk_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized SdkPreferenceHelper getInstance(Context context) {
        // Compared by identity: a different application context gets a fresh instance bound to its
        // own preferences.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SdkPreferenceHelper(context.getApplicationContext());
        }
        return instance;
    }

    public String getChannelInfo() {
        return preferences.getString("channel_info", null);
    }

    public void setChannelInfo(String channelInfo) {
        preferences.edit().putString("channel_info", channelInfo).apply();
    }

    public int getChannelState() {
        // 0 when no state was ever stored.
        return preferences.getInt("channel_state", 0);
    }

    public void setChannelState(int state) {
        preferences.edit().putInt("channel_state", state).apply();
    }

    public long getLastUpdateTime() {
        return preferences.getLong("last_update_time", 0);
    }

    public void setLastUpdateTime(long time) {
        preferences.edit().putLong("last_update_time", time).apply();
    }

    public String getConfig(String key, String defaultValue) {
        return preferences.getString("config_" + key, defaultValue);
    }

    public synchronized void putConfig(String key, String value) {
        // Inside a batch the value is not readable through getConfig until endBatch applies it.
        if (batchEditor != null) {
            batchEditor.putString("config_" + key, value);
        } else {
            preferences.edit().putString("config_" + key, value).apply();
        }
    }

    public synchronized void beginBatch() {
        batchEditor = preferences.edit();
    }

    /**
     * Must follow beginBatch, since batchEditor is null outside a batch.
     */
    public synchronized void endBatch() {
        batchEditor.apply();
        batchEditor = null;
    }
}
