/*
 * Checks UnionConfigManager.requestConfig against SdkServer: when it asks the server, when it
 * answers from stored values, and that the game's callback runs in each case. It also checks
 * ConfigStore's write skipping and fallback and the batching in the preference helper. Config
 * values live in the shared SdkPreferenceHelper.
 */
package com.vivo.unionsdk.config;

import static com.vivo.unionsdk.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.vivo.unionsdk.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UnionConfigManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UnionConfigManager manager = UnionConfigManager.getInstance();
    private final SdkPreferenceHelper preferences = SdkPreferenceHelper.getInstance(app);
    private SdkServer server;
    // The game reads a config value when it is told the config is there.
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        server.configs.put("greeting", "hello");
        manager.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A negative age leaves the stored update time untouched; otherwise the time is set that many
     * minutes back, so 31 gives now minus 1,860,000 ms.
     */
    private void request(long minutesSinceUpdate) throws Exception {
        if (minutesSinceUpdate >= 0) {
            preferences.setLastUpdateTime(System.currentTimeMillis() - minutesSinceUpdate * 60 * 1000);
        }
        manager.requestConfig("game.pkg", () -> seen.add(manager.getConfig("greeting", "none")));
        settle();
    }

    @Test
    public void firstRequestWaitsForServerThenKeepsItsAnswerAndTime() throws Exception {
        // -1 stores no update time, so the first request goes to the server and the callback waits
        // for its answer.
        request(-1);

        assertEquals(List.of("hello"), seen);
        assertTrue(preferences.getLastUpdateTime() > 0);
        assertEquals("game.pkg", server.configRequests.get(0).get("packageName"));
    }

    @Test
    public void blacklistedPackageIsAnsweredFromStoreWithoutRequest() throws Exception {
        // The blacklist is a comma-separated package list, and game.pkg is on it, so no request is
        // made and the value stays unknown.
        preferences.putConfig("blacklist", "other.pkg,game.pkg");
        request(-1);

        assertEquals(List.of("none"), seen);
        assertEquals(0, server.configRequests.size());
    }

    @Test
    public void requestsOnlyOnceAnIntegerIntervalHasPassed() throws Exception {
        preferences.putConfig("interval", "30");
        // 29 of 30 minutes: no request is made, but the callback still runs.
        request(29);
        assertEquals(0, server.configRequests.size());

        request(31);
        assertEquals(1, server.configRequests.size());
        // Both requests called back, but only the second reached the server.
        assertEquals(2, seen.size());
        assertEquals("hello", manager.getConfig("greeting", "none"));

        // A non-integer interval forces a request.
        preferences.putConfig("interval", "soon");
        request(0);
        assertEquals(2, server.configRequests.size());
    }

    @Test
    public void serverDownStillAnswersAndChangesNothing() throws Exception {
        server.stop();
        // With the server stopped the request fails, yet the callback runs and the update time
        // stays 0.
        request(-1);

        assertEquals(List.of("none"), seen);
        assertEquals(0, preferences.getLastUpdateTime());
    }

    @Test
    public void configStoreWritesOnlyChangesAndFallsBackToPreferences() {
        ConfigStore store = new ConfigStore(app);
        store.saveConfig("key", "value");
        // The store compares with its own last saved value, so saving "value" again writes nothing
        // and the outside change stays.
        preferences.putConfig("key", "changed elsewhere");
        store.saveConfig("key", "value");
        assertEquals("changed elsewhere", preferences.getConfig("key", null));

        store.saveConfig("empty", "");
        preferences.putConfig("empty", "from preferences");
        // An empty stored value falls back to the preferences; an empty key gives "" here.
        assertEquals("from preferences", store.getConfig("empty", "default"));
        assertEquals("", store.getConfig("", "default"));
    }

    @Test
    public void preferencesApplyBatchAtItsEndAndKeepValues() {
        preferences.beginBatch();
        preferences.putConfig("key", "value");
        assertEquals("default", preferences.getConfig("key", "default"));
        preferences.endBatch();

        // A fresh helper reads from the file, which shows the batch was applied.
        assertEquals("value", new SdkPreferenceHelper(app).getConfig("key", "default"));
    }
}
