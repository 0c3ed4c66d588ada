/*
 * Holds one app-wide channel string and answers callers that ask for the channel value to pass on.
 * init keeps the application context and restores a saved value and check state, or starts a
 * background read whose result arrives in onReadResult. A read result is saved, sent to the
 * command server and, if callers are waiting, checked. getCpChannelInfo queues callbacks until a
 * value is set, then either delivers at once (state 1) or runs a check whose result code sets
 * state. Delivery runs on the main thread and empties the queue each time.
 */
package com.vivo.unionsdk.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkPreferenceHelper;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.SendChannelInfoCommand;
import com.vivo.unionsdk.dynamic.client.internal.DynamicClientManager;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.report.StatisticsReporter;
import com.vivo.unionsdk.utils.LOG;

import apk.channel.core.reader.ChannelInfoLoader;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * apk联运channel信息
 */
public class ChannelInfoManager implements ChannelInfoCallback {
    private static final String TAG = "ChannelInfoManager";

    public static class InstanceHolder {
        public final static ChannelInfoManager INSTANCE = new ChannelInfoManager();
    }

    public interface ChannelCheckCallback {
        void onCheckResult(int code, String message);
    }

    /**
     * True once a value, even an empty one, has been taken from preferences or a read; while true,
     * onReadResult ignores further results.
     */
    public AtomicBoolean channelInfoSet = new AtomicBoolean(false);

    public Context context;
    public String channelInfo;
    //渠道安装状态信息
    public int state = 0;
    //待上报给cp方的渠道信息
    public String pendingCpChannelInfo = null;

    /**
     * Set while a load started by readChannelInfoFromApk is in flight, so a second call does not
     * start another; onReadResult clears it.
     */
    public AtomicBoolean channelInfoReading = new AtomicBoolean(false);

    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Callers waiting for a channel value; getCpChannelInfo appends and notifyCallbacks drains the
     * whole list at once.
     */
    public List<ChannelInfoCallback> callbacks = new Vector<>();

    public static ChannelInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ChannelInfoManager() {
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    /**
     * 客户端自己读取apk中channel信息
     */
    public void readChannelInfoFromApk() {
        // Reads only when no channel is known, a context exists and no load is already running.
        if (!TextUtils.isEmpty(channelInfo)) {
            return;
        }
        if (context == null) {
            return;
        }
        if (channelInfoReading.get()) {
            return;
        }

        // Clearing channelInfoSet first lets onReadResult accept the result of this new load.
        channelInfoSet.set(false);
        channelInfoReading.set(true);
        ChannelInfoLoader.load(context, context.getPackageName(), this);
    }

    /**
     * 初始化联运SDK信息
     */
    public void init(Context appContext) {
        context = appContext.getApplicationContext();
        CommandClient.getInstance().init(context);
        // An empty saved value means no read has finished yet, so a background read is started and
        // reports to onReadResult.
        channelInfo = SdkPreferenceHelper.getInstance(context).getChannelInfo();
        if (TextUtils.isEmpty(channelInfo)) {
            //获取channel信息
            ChannelInfoReader.startRead(context, this);
        } else {
            //已获取
            LOG.d(TAG, "init, has ever set channel info..");
            channelInfoSet.set(true);
            // Only check code 1 is ever saved, so a confirmed state survives restarts while other
            // states start again from 0.
            state = SdkPreferenceHelper.getInstance(context).getChannelState();

        }
    }

    /**
     * 获取上报给cp方的channel信息（需要校验保存状态）
     */
    public void getCpChannelInfo(ChannelInfoCallback callback) {
        // The callback is queued before the readiness test so onReadResult can serve it once the
        // read ends.
        callbacks.add(callback);

        if (!channelInfoSet.get()) {
            LOG.d(TAG, "getCpChannelInfo, wait for channel read result");
            return;
        }

        // With state 1 no new check runs; notifyCallbacks then delivers getChannelInfo() in place
        // of the argument.
        if (state == 1) {
            //如果已经判定sdk已安装
            notifyCallbacks(pendingCpChannelInfo);
        } else {
            requestChannelInfo();
        }

    }

    private void requestChannelInfo() {
        // An empty channel skips the check and waiting callers receive an empty string.
        if (TextUtils.isEmpty(channelInfo)) {
            notifyCallbacks(null);
        } else {
            //向sdk进行channel信息校验
            ChannelChecker.check(context.getPackageName(), channelInfo, new ChannelCheckCallback() {
                @Override
                public void onCheckResult(int code, String message) {
                    // Result codes: 0 sets state 2, 1 sets state 1 and saves it, any other code
                    // resets to 0 and reports event "9019" with that code.
                    switch (code) {
                        case 0:
                            state = 2;
                            break;
                        case 1:
                            state = 1;
                            //记录校验状态
                            SdkPreferenceHelper.getInstance(context).setChannelState(state);
                            break;
                        default:
                            state = 0;
                            StatisticsReporter.report(context, "9019", new String[]{String.valueOf(code)});
                            break;
                    }
                    notifyCallbacks(message);
                }
            });
        }
    }

    @Override
    public void onReadResult(String readResult) {
        // The first result after channelInfoSet was cleared wins; it is saved even when empty,
        // sent to the server, and checked only if callers are waiting.
        LOG.d(TAG, "onReadResult, need verify=" + callbacks.size());
        channelInfoReading.set(false);
        if (channelInfoSet.get()) {
            LOG.d(TAG, "onReadResult, already set channel info!");
            return;
        }

        channelInfoSet.set(true);
        channelInfo = readResult;

        SdkPreferenceHelper.getInstance(context).setChannelInfo(readResult);
        sendChannelInfoToApk();
        if (callbacks.size() > 0) {
            requestChannelInfo();
        }
    }

    private void sendChannelInfoToApk() {
        // Nothing is sent for an empty channel or in dynamic mode.
        if (TextUtils.isEmpty(channelInfo) || DynamicClientManager.getInstance().isDynamicMode()) {
            return;
        }
        SendChannelInfoCommand command = new SendChannelInfoCommand();
        command.setParams(channelInfo);
        CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
        LOG.d(TAG, "callbackToApk, channelInfo=" + channelInfo);
    }

    /**
     * Does nothing with no callers; otherwise on the main thread null becomes "" and state 1 swaps
     * in the stored channel, e.g. state 2 with message "abc" gives every caller "abc", then the
     * list is cleared.
     */
    private void notifyCallbacks(final String message) {
        if (callbacks.size() == 0) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String notifyChannelInfo = message == null ? "" : message;
                if (state == 1) {
                    notifyChannelInfo = getChannelInfo();
                }
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).onReadResult(notifyChannelInfo);
                }
                callbacks.clear();
                LOG.d(TAG, "callbackToCp, channelInfo=" + notifyChannelInfo);
            }
        });
    }
}
