/*
 * Checks ChannelInfoManager against SdkServer: reading the channel from each kind of APK, storing
 * it, broadcasting it to the service app, checking it with the server and answering the game. It
 * also covers the stored-state shortcut, the failure paths and event reporting. Each test gets a
 * fresh manager and server, and settle drains the worker thread and main looper before the
 * asserts.
 */
package com.vivo.unionsdk.channel;

import static com.vivo.unionsdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.vivo.unionsdk.*;
import com.vivo.unionsdk.common.DebugConfig;
import com.vivo.unionsdk.dynamic.client.internal.DynamicClientManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelInfoManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new instance for each test, so no state or waiting callbacks carry over from another test.
     */
    private final ChannelInfoManager manager = new ChannelInfoManager();
    private final List<String> answers = new ArrayList<>();
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Both flags live in process-wide singletons, so tests that set them must clear them for
        // the tests that follow.
        DebugConfig.getInstance().debugMode = false;
        DynamicClientManager.getInstance().dynamicMode = false;
    }

    /**
     * The game asks for the channel before init has read it from the APK.
     */
    private void start(String apk) throws Exception {
        installApk(app, apk);
        // The request is made before init, so its answer has to wait for the read that init
        // starts.
        manager.getCpChannelInfo(answers::add);
        manager.init(app);
        settle();
    }

    @Test
    public void initReadsChannelFromApkStoresItAndHandsItToServiceApp() throws Exception {
        start("v2.apk");

        assertEquals("v2-channel", SdkPreferenceHelper.getInstance(app).getChannelInfo());
        // Exactly one broadcast: the channel is handed to the service app once.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        Intent intent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("sdk.intent.action.COMMAND " + app.getPackageName() + " sendChannelInfo v2-channel", intent.getAction() + " "
                + intent.getStringExtra("pkgName") + " " + intent.getStringExtra("commandName") + " " + intent.getStringExtra("params"));
    }

    @Test
    public void readerTakesEachSchemesChannelAndFailsWithoutOne() throws Exception {
        // A signing block wins over the ZIP comment.
        installApk(app, "v2.apk");
        // read() runs a ReadTask on the test thread, so no settle is needed.
        assertEquals("v2-channel", read());
        installApk(app, "v3.apk");
        assertEquals("v3-channel", read());
        installApk(app, "v1.apk");
        assertEquals("v1-channel", read());

        installApk(app, "no-channel.apk");
        // With no channel anywhere the reader answers null, but "" in debug mode.
        assertNull(read());
        DebugConfig.getInstance().debugMode = true;
        assertEquals("", read());
        DebugConfig.getInstance().debugMode = false;

        installApk(app, "not-zip.apk");
        // A file that is not a ZIP answers "" even outside debug mode.
        assertEquals("", read());
    }

    @Test
    public void registeredChannelReachesGameAndIsKept() throws Exception {
        server.channels.put(app.getPackageName(), "v3-channel");
        start("v3.apk");

        // The channel matches the one the server has registered, so the game gets it and state 1
        // is stored.
        assertEquals(List.of("v3-channel"), answers);
        assertEquals(1, SdkPreferenceHelper.getInstance(app).getChannelState());
    }

    @Test
    public void storedCheckedChannelAnswersWithoutReadOrCheck() throws Exception {
        SdkPreferenceHelper.getInstance(app).setChannelInfo("stored");
        SdkPreferenceHelper.getInstance(app).setChannelState(1);
        start("v2.apk");
        // With state 1 already stored, nothing is answered during start, not even to the callback
        // given before init.
        assertEquals(List.of(), answers);

        manager.getCpChannelInfo(answers::add);
        settle();
        // The second request answers both waiting callbacks with the stored value, with no server
        // check and no broadcast.
        assertEquals(List.of("stored", "stored"), answers);
        assertEquals(0, server.channelChecks.size());
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void unregisteredChannelGivesServerMessageAndState2() throws Exception {
        server.channels.put(app.getPackageName(), "other");
        start("v2.apk");

        // An unregistered channel gives the game the server's message, sets the manager's state to
        // 2, stores nothing and reports no event.
        assertEquals(List.of("channel v2-channel is not registered"), answers);
        assertEquals(2, manager.state);
        assertEquals(0, SdkPreferenceHelper.getInstance(app).getChannelState());
        assertEquals(0, server.events.size());
    }

    @Test
    public void unknownPackageResetsStateAndReportsEvent9019() throws Exception {
        start("v2.apk");

        assertEquals(List.of("unknown package " + app.getPackageName()), answers);
        assertEquals(0, manager.state);
        Map<String, String> event = server.events.get(0);
        // The event is 9019, with the code 404 as its params.
        assertEquals(List.of("9019", "404", app.getPackageName()), List.of(event.get("eventId"), event.get("params"), event.get("packageName")));
    }

    @Test
    public void failedCheckAnswersEmptyAndReportsItsCode() throws Exception {
        // A path the server does not serve makes the check fail at the HTTP level.
        SdkConstants.CHANNEL_CHECK_URL = server.url("/no-such-path");
        start("v2.apk");

        // A failed check gives the game an empty string, and the code is reported.
        assertEquals(List.of(""), answers);
        assertEquals("404", server.events.get(0).get("params"));
    }

    @Test
    public void emptyChannelAnswersEmptyWithoutCheckAndIsReadAgainOnDemand() throws Exception {
        start("no-channel.apk");
        assertEquals(List.of(""), answers);
        assertEquals(0, server.channelChecks.size());

        manager.readChannelInfoFromApk();
        settle();
        // A load that found nothing lets the next one run. In dynamic mode the channel read again
        // is not handed to the service app.
        DynamicClientManager.getInstance().dynamicMode = true;
        installApk(app, "v1.apk");
        manager.readChannelInfoFromApk();
        settle();
        assertEquals("v1-channel", SdkPreferenceHelper.getInstance(app).getChannelInfo());
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
    }

    private String read() {
        // An array lets the lambda write the result; "not called" remains if the callback never
        // runs.
        String[] result = {"not called"};
        new ChannelInfoReader.ReadTask(app, app.getPackageName(), channelInfo -> result[0] = channelInfo).run();
        return result[0];
    }
}
