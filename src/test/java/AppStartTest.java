/*
 * Checks what starting Main sets up, reading each service's side effects back from the log tags
 * that Logs collects. Each test builds its own activity through Robolectric and steps its
 * lifecycle by hand, asserting on log text before and after each step, so the order of the
 * lifecycle calls is part of what is tested.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garbevel.activityhandlers.FlurryActivityHandler;
import com.garbevel.backup.GarbevelBackUpAgent;
import com.garbevel.landgrabbers.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startInitialisesScoreloopAndRunsKontagentWhileResumed() {
        // This line must already be logged before any activity is built, so the Scoreloop init has
        // to come from application start-up rather than from Main's own creation.
        assertTrue(Logs.of("Scoreloop").contains("init com.garbevel.landgrabbers secret=scoreloop-key-placeholder"));
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).create().start().resume();
        assertTrue(Logs.of("Kontagent").contains("start session kontagent-key-placeholder production"));
        // The Kontagent session stays open while Main is resumed; its stop line shows up only
        // after pause, which the next two lines check.
        assertFalse(Logs.of("Kontagent").contains("stop session"));
        main.pause();
        assertTrue(Logs.of("Kontagent").contains("stop session kontagent-key-placeholder"));
    }

    @Test
    public void backupAgentNamedInTheManifestIsCreated() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // backupAgentName comes from the manifest's application entry, so this checks the manifest
        // names this agent class before the agent itself is built.
        String agent = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).backupAgentName;
        assertEquals(GarbevelBackUpAgent.class.getName(), agent);
        assertNotNull(Robolectric.buildBackupAgent(GarbevelBackUpAgent.class).create().get());
    }

    @Test
    public void flurrySessionOpensOnceWhileStartedWithAnAppId() {
        ActivityController<Main> started = Robolectric.buildActivity(Main.class).create().start();
        // Starting Main alone opens no Flurry session; one opens only once an app id is given.
        assertEquals(0, Logs.count("FlurryAgent", "start session"));
        FlurryActivityHandler.SetAppIdAndStart(started.get(), "flurry-id");
        // A second call with the same id adds no start line, so the session opens at most once per
        // started activity.
        FlurryActivityHandler.SetAppIdAndStart(started.get(), "flurry-id");
        assertEquals(1, Logs.count("FlurryAgent", "start session flurry-id"));
        started.stop();
        assertEquals(1, Logs.count("FlurryAgent", "end session"));

        // This activity is only created, not started, so setting the id logs nothing new and the
        // count stays at 1; the session opens when start() runs, raising the total to 2.
        ActivityController<Main> created = Robolectric.buildActivity(Main.class).create();
        FlurryActivityHandler.SetAppIdAndStart(created.get(), "flurry-id");
        assertEquals(1, Logs.count("FlurryAgent", "start session"));
        created.start();
        assertEquals(2, Logs.count("FlurryAgent", "start session flurry-id"));
    }

    @Test
    public void kontagentBridgeSendsOnlyFilledFields() {
        s3eKontagent bridge = new s3eKontagent();
        bridge.Kontagent_Init();
        // Only the second field and the value are filled, so only st1 and v appear in the event;
        // the empty strings are dropped rather than sent as blank parameters.
        bridge.Kontagent_CustomEvent("level_up", "world", "", "", "7", "", "");
        bridge.Kontagent_RevenueTracking(199);
        String sent = Logs.of("Kontagent");
        assertTrue(sent.contains("device information null"));
        assertTrue(sent.contains("event level_up {"));
        assertTrue(sent.contains("st1=world") && sent.contains("v=7"));
        assertFalse(sent.contains("st2") || sent.contains("data="));
        assertTrue(sent.contains("revenue 199 null"));
    }
}
