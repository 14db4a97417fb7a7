/*
 * Exercises the analytics, AppsFlyer and DigitalStar bridges that the game calls into, each
 * against a Main that @Before has already created, started and resumed. Results are read back
 * either from the hits and events the services log or from the JSON that a callback subclass
 * records.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.garbevel.landgrabbers.Main;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    Main main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(Main.class).create().start().resume().get();
    }

    @Test
    public void analyticsSendsHitsOnlyAfterStart() {
        // Before GAStartSession, each call logs only the not-inited message and sends no GAV3 hit,
        // which the next two assertions count.
        GoogleAnalyticsMobile analytics = new GoogleAnalyticsMobile();
        analytics.GAOpenPage("map");
        analytics.GAItemPurchased("gold", "coins", 1990000);
        assertEquals(2, Logs.count("Google Analytics", "Google analytics was not inited"));
        assertEquals("", Logs.of("GAV3"));

        // Once started, the session sends a start appview of its own before any page. The price
        // 1990000 shows up as 1.99 because the amount is in millionths: 1990000 / 1000000 = 1.99,
        // with GooglePlay as the affiliation and USD as the currency.
        analytics.GAStartSession("UA-1-1");
        analytics.GAOpenPage("map");
        analytics.GALogEvent("battle", "won", "castle", 3);
        analytics.GAItemPurchased("gold", "coins", 1990000);
        String hits = Logs.of("GAV3");
        assertTrue(hits.contains("hit {&tid=UA-1-1, &cd=Start, &t=appview, &sc=start}"));
        assertTrue(hits.contains("hit {&tid=UA-1-1, &cd=map, &t=appview}"));
        assertTrue(hits.contains("&t=event, &ec=battle, &ea=won, &el=castle, &ev=3}"));
        assertTrue(hits.contains("&t=transaction, &ti=gold, &ta=GooglePlay, &tr=1.99,"));
        assertTrue(hits.contains("&t=item, &ti=gold, &in=gold, &ic=gold, &iv=coins, &ip=1.99, &iq=1, &cu=USD}"));
    }

    @Test
    public void appsFlyerSendsInstallAndEventsWithTheKey() {
        new s3eAppsFlyer().AppsFlyerStart("af-key");
        new s3eAppsFlyer().AppsFlyerTrackEvent("purchase", "1.99");
        String sent = Logs.of("AppsFlyer");
        assertTrue(sent.contains("install com.garbevel.landgrabbers key=af-key"));
        assertTrue(sent.contains("event purchase=1.99 com.garbevel.landgrabbers key=af-key"));
    }

    /** The game's native side: records the cluster data. */
    static class Cards extends DigitalStarCards {
        /**
         * One entry is added per GetClusterDataCallback, in arrival order; JSON that fails to
         * parse becomes an AssertionError, so the test fails right at the callback.
         */
        final List<JSONObject> clusters = new ArrayList<JSONObject>();

        @Override
        public void GetClusterDataCallback(String json, boolean couldOpenWeb) {
            try {
                clusters.add(new JSONObject(json));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void digitalStarShowsWhenInstalledAndSendsFirstStartOnce() throws Exception {
        Cards cards = new Cards();
        cards.DS_SetInfo("game-1", "key-1");
        // The DigitalStar app is not installed yet, so the offers cannot be shown.
        assertFalse(cards.DS_CanShow());

        // Makes the DigitalStar package look installed and launchable: a package, an activity in
        // it, and the MAIN and LAUNCHER filter that a launcher query matches; DS_SetInfo then runs
        // again before DS_CanShow is checked.
        ShadowPackageManager device = shadowOf(main.getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = "cards.digitalstar";
        device.installPackage(app);
        ComponentName launcher = new ComponentName("cards.digitalstar", "cards.digitalstar.Main");
        device.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        device.addIntentFilterForActivity(launcher, filter);
        cards.DS_SetInfo("game-1", "key-1");
        assertTrue(cards.DS_CanShow());

        cards.DS_SetClientInfo("player", 2, 1);
        cards.DS_UserSeeDSOffers("lands");
        cards.DS_GetClusterList("lands", true);
        // Two requests for the same cluster: only the first reports firstStart true. The payload
        // carries the cluster name, the user name from DS_SetClientInfo and the offers recorded by
        // DS_UserSeeDSOffers.
        cards.DS_GetClusterData("lands");
        cards.DS_GetClusterData("lands");
        assertEquals(2, cards.clusters.size());
        assertTrue(cards.clusters.get(0).getBoolean("firstStart"));
        assertFalse(cards.clusters.get(1).getBoolean("firstStart"));
        assertEquals("lands", cards.clusters.get(0).getString("cluster"));
        assertEquals("player", cards.clusters.get(0).getString("username"));
        assertEquals("lands", cards.clusters.get(0).getJSONArray("seenOffers").getString(0));
    }
}
