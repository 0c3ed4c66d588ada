/*
 * Runs the library the way a game would. It starts SdkServer through TestSupport with two config
 * values and a registered channel, installs v2.apk, and asks for the channel and the config. Then
 * it lets the queued work finish and prints what the game, the service app and the server each
 * received. It asserts nothing; the printed lines are its result.
 */
package com.vivo.unionsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.vivo.unionsdk.channel.ChannelInfoManager;
import com.vivo.unionsdk.config.UnionConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SdkServer;

/**
 * What a game does with the library, with Robolectric as the Android host and the server stand-in
 * on a free loopback port. Run it with: mvn test -Dtest=ChannelConfigExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelConfigExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkServer server = TestSupport.startServer();
        server.configs.put("greeting", "hello from the server");
        server.configs.put("interval", "30");
        server.channels.put(app.getPackageName(), "v2-channel");
        TestSupport.installApk(app, "v2.apk");

        // init comes before getCpChannelInfo here, and the answer is printed only after settle
        // runs the queued read and check.
        ChannelInfoManager.getInstance().init(app);
        ChannelInfoManager.getInstance().getCpChannelInfo(channel -> System.out.println("game got channel: " + channel));
        UnionConfigManager config = UnionConfigManager.getInstance();
        config.init(app);
        config.requestConfig(app.getPackageName(), () -> System.out.println("game got config: greeting="
                + config.getConfig("greeting", "") + ", interval=" + config.getConfig("interval", "")));
        // The config callback, like the channel one, runs only while settle drains the worker
        // thread and the main looper.
        TestSupport.settle();

        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("service app got broadcast " + intent.getAction() + " " + intent.getExtras());
        }
        System.out.println("server got channel checks " + server.channelChecks + ", config requests "
                + server.configRequests + ", events " + server.events);
        // Stops the server so its port is freed once the run ends.
        server.stop();
    }
}
