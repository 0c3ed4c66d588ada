package com.vivo.unionsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.vivo.unionsdk.utils.ThreadUtils;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import server.SdkServer;

public class TestSupport {

    /**
     * Starts the server stand-in and points the SDK at it.
     */
    public static SdkServer startServer() throws IOException {
        SdkServer server = new SdkServer().start();
        SdkConstants.CONFIG_URL = server.url("/config");
        SdkConstants.CHANNEL_CHECK_URL = server.url("/channel/check");
        SdkConstants.REPORT_URL = server.url("/report");
        return server;
    }

    /**
     * Runs what the worker thread queued, then what it posted to the main thread, five rounds deep.
     */
    public static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            ThreadUtils.workerExecutor.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Makes the app's APK one in src/test/resources/apk: v2.apk has "v2-channel" beside a v2 signature
     * and "comment" as its ZIP comment, v3.apk "v3-channel" beside v2 and v3 signatures, v1.apk its
     * channel "v1-channel" in the ZIP comment, no-channel.apk both signatures alone.
     */
    public static void installApk(Context app, String name) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir =
                TestSupport.class.getResource("/apk/" + name).getPath();
    }
}
