/*
 * Fetches the SDK's server-issued configuration map, stores it through ConfigStore and tells
 * waiting callers when configuration is ready. init must run first, since it creates the store,
 * callback list and handler. requestConfig queues the caller and decides from a stored blacklist
 * and the time since the last update whether to fetch; callers are notified on the main thread
 * either at once with stored values or after the fetch. The requesting flag keeps at most one
 * fetch outstanding.
 */
package com.vivo.unionsdk.config;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.SdkPreferenceHelper;
import com.vivo.unionsdk.common.OpenIdProvider;
import com.vivo.unionsdk.net.BaseResponse;
import com.vivo.unionsdk.net.DataLoadCallback;
import com.vivo.unionsdk.net.HttpRequester;
import com.vivo.unionsdk.net.RequestError;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 联运统一下发的配置信息
 */
public class UnionConfigManager {
    public Context context;
    public ConfigStore configStore;
    public List<ConfigCallback> callbacks;
    public Handler mainHandler;
    /**
     * Set before a fetch and cleared in both fetch callbacks; while set, further calls only queue
     * their callback.
     */
    public boolean requesting;

    /**
     * The interval setting is in minutes and is multiplied by this to get milliseconds.
     */
    public static long MILLIS_PER_MINUTE = 60 * 1000;
    public static long DEFAULT_INTERVAL_MINUTES = 60;

    public static class InstanceHolder {
        public final static UnionConfigManager INSTANCE = new UnionConfigManager();
    }

    public UnionConfigManager() {
    }

    public static UnionConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context appContext) {
        context = appContext.getApplicationContext();
        configStore = new ConfigStore(context);
        callbacks = new Vector<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public String getConfig(String key, String defaultValue) {
        return configStore.getConfig(key, defaultValue);
    }

    public interface ConfigCallback {
        void onConfigUpdated();
    }

    public void requestConfig(String gamePkg, final ConfigCallback callback) {
        LOG.i("UnionConfigManager", "gamePkg:" + gamePkg);
        if (callback != null) {
            callbacks.add(callback);
        }
        boolean requestFromServer = false;
        boolean inBlackList = false;
        //1 判断该应用是否在黑名单中；2 配置每隔X分钟更新一次
        String blackPkgNames = configStore.getConfig("blacklist", "");
        // A plain substring test on the stored string, so a blacklist "com.a.game" also matches
        // package "com.a".
        if (!TextUtils.isEmpty(gamePkg) && blackPkgNames.contains(gamePkg)) {
            inBlackList = true;
            LOG.i("UnionConfigManager", "blackList app");
        }
        long lastUpdateTime = SdkPreferenceHelper.getInstance(context).getLastUpdateTime();
        try {
            // For example interval "30" gives 1,800,000 ms and a fetch is due once now reaches
            // lastUpdateTime plus that; a last time of 0 is always due, and a non-numeric interval
            // lands in the catch and fetches unless blacklisted.
            long commonConfigIntervalTime = Integer.parseInt(configStore.getConfig("interval", String.valueOf(DEFAULT_INTERVAL_MINUTES))) * MILLIS_PER_MINUTE;
            LOG.i("UnionConfigManager", "commonConfig intervalTime : " + commonConfigIntervalTime);
            LOG.i("UnionConfigManager", "commonConfig lastUpdateTime : " + lastUpdateTime);
            LOG.i("UnionConfigManager", "commonConfig currentTime : " + System.currentTimeMillis());
            if (commonConfigIntervalTime + lastUpdateTime <= System.currentTimeMillis()) {
                requestFromServer = !inBlackList;
            }

        } catch (Exception e) {
            LOG.e("UnionConfigManager", "requestConfig: interval error " + e);
            requestFromServer = !inBlackList;
        }

        boolean isFirstLoad = false;
        // A last update time of 0 means no fetch has ever succeeded, so callers wait for the
        // server instead of being told with an empty store.
        if (lastUpdateTime == 0) {
            isFirstLoad= true;
        }
        if (!requestFromServer) {
            notifyCallbacks();
            return;
        }
        // After an earlier update, callers are told at once with stored values and the fetch
        // refreshes the store in the background.
        if (!isFirstLoad) {
            notifyCallbacks();
        }
        if (requesting) {
            return;
        }
        requesting = true;
        requestConfigFromServer(gamePkg);

    }

    /**
     * Runs on the main thread, so callbacks queued between posting and running are also notified;
     * the list is then emptied.
     */
    private void notifyCallbacks() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConfigCallback configCallback : callbacks) {
                    configCallback.onConfigUpdated();
                }
                callbacks.clear();
            }
        });
    }

    private void requestConfigFromServer(String gamePkg) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("configType", "sdk");
        requestParams.put("packageName", gamePkg);
        requestParams.put("supportDegradeVersion", "true");
        // The vaid is only sent on Android 10 and later; a fresh ConfigStore has an empty cache,
        // so this read comes from preferences.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestParams.put("vaid", new ConfigStore(context).getConfig("vaid", ""));
        }
        requestParams.put("openid", OpenIdProvider.getInstance(context).getOpenId());
        HttpRequester.request(SdkConstants.CONFIG_URL, requestParams, new DataLoadCallback() {
            @Override
            public void onDataLoadFailed(RequestError requestError) {
                // On failure callers are still notified and the last update time is left alone, so
                // the next requestConfig is due again at once.
                LOG.i("UnionConfigManager", "requestDatas error :" + requestError.toString());
                notifyCallbacks();
                requesting = false;
            }

            @Override
            public void onDataLoadSucceeded(BaseResponse response) {
                // A null map skips saving but the update time is still recorded, so the next fetch
                // waits the full interval.
                Map<String, String> configMap = (Map<String, String>) response.getData();
                if (configMap != null) {
                    configStore.saveConfigs(configMap);
                }
                notifyCallbacks();
                //保存本次更新时间
                SdkPreferenceHelper.getInstance(context).setLastUpdateTime(System.currentTimeMillis());
                requesting = false;
            }
        }, new RequestHeaders(context));
    }
}
