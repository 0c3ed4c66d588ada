/*
 * Reads the channel string stored in the app's own installed package file on a worker thread and
 * hands it to a callback. startRead builds a ReadTask for the context's package and queues it;
 * doTask finds the package file path, asks ChannelSchemeDetector for a scheme number and picks the
 * V2 reader for 1 or the V3 reader for 2, otherwise keeping the detector's own result. The string
 * read is passed to the callback, while an exception leads to an empty string.
 */
package com.vivo.unionsdk.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.vivo.unionsdk.common.DebugConfig;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import apk.channel.core.model.result.ChannelInfoResult;
import apk.channel.core.reader.ChannelSchemeDetector;
import apk.channel.core.reader.V2ChannelReader;
import apk.channel.core.reader.V3ChannelReader;

import java.io.File;

/**
 * 读取apk文件中的channel信息
 */
public class ChannelInfoReader {

    /**
     * The package name comes from the context itself, so the task reads the calling app's own
     * package file.
     */
    public static void startRead(Context context, ChannelInfoCallback callback) {
        ReadTask readTask = new ReadTask(context, context.getPackageName(), callback);
        ThreadUtils.runOnWorkerThread(readTask);
    }

    public static class ReadTask extends SafetyTask {

        public final Context context;
        public final ChannelInfoCallback callback;
        public final String packageName;

        public ReadTask(Context context, String packageName, ChannelInfoCallback callback) {
            this.context = context;
            this.packageName = packageName;
            this.callback = callback;
        }

        @Override
        public void doTask() {
            // Without a callback there is nobody to report to, so no file is read.
            if (callback == null) {
                return;
            }

            try {
                //读取apk文件信息
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                File file = new File(applicationInfo.sourceDir);
                int scheme = ChannelSchemeDetector.detectScheme(file, packageName);
                // The detector's result stands for any scheme number other than 1 or 2.
                ChannelInfoResult channelInfoResult = ChannelSchemeDetector.readChannelInfo(file, packageName);
                if (scheme == 1) {
                    channelInfoResult = V2ChannelReader.read(file, packageName);
                } else if (scheme == 2) {
                    channelInfoResult = V3ChannelReader.read(file, packageName);
                }
                // In debug mode a failed result is logged with its exception when one is present
                // and reported as an empty string; otherwise the result's string is passed on as
                // is.
                if (!channelInfoResult.isSuccess() && DebugConfig.getInstance().isDebugMode()) {
                    if (channelInfoResult.exception != null) {
                        LOG.i("ChannelInfoUtils", "Channel info read exception.", channelInfoResult.exception);
                    } else {
                        LOG.i("ChannelInfoUtils", "Channel info read wrong, but can't load exception.");
                    }
                    callback.onReadResult("");
                    return;
                }
                String channelInfoStr = channelInfoResult.getChannelInfo();
                LOG.i("ChannelInfoUtils", "channelInfoStr = " + channelInfoStr);
                callback.onReadResult(channelInfoStr);
            } catch (Exception e) {
                LOG.e("ChannelInfoUtils", "ReadTask, apk file read exception.", e);
                callback.onReadResult("");
            }
        }
    }
}
