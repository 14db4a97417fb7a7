/*
 * Checks the Twitter bridge's OAuth sign-in, posting and following against a TwitterApiStandIn
 * that is created before each test and stopped after it. Bridge calls run on another thread. A
 * return of -1 means sign-in was started through a dialog, whose WebView page the test answers by
 * fetching the authorize URL and passing the redirect to the dialog's WebViewClient. The final
 * outcome arrives later through Callback.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.garbevel.android.twitter.TwitterStore;
import com.garbevel.landgrabbers.Main;
import com.twitter.standin.TwitterApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class MarmaladeTwitterTest {
    static final String KEY = "consumer-key";
    static final String SECRET = "consumer-secret";

    /** The game's native side: records the callback. */
    static class Game extends MarmaladeTwitter {
        /**
         * Volatile because Callback may run on a thread other than the one that polls this field.
         */
        volatile Boolean result;

        @Override
        public void Callback(boolean nres) {
            result = nres;
        }
    }

    Main main;
    final Game game = new Game();
    TwitterApiStandIn twitter;

    @Before
    public void start() throws Exception {
        main = Robolectric.buildActivity(Main.class).create().start().resume().get();
        twitter = new TwitterApiStandIn();
    }

    @After
    public void stop() {
        twitter.stop();
    }

    /** Calls the bridge from a game thread, as the game does: login, post or follow. */
    int call(final String action, final String text) throws Exception {
        // A fresh executor for each call, so the call runs off the test thread, as it does from
        // the game.
        final Future<Integer> result = Executors.newSingleThreadExecutor().submit(new Callable<Integer>() {
            public Integer call() {
                return action.equals("login") ? game.MarmaladeTwitterLogin(KEY, SECRET) : action.equals("post")
                        ? game.MarmaladeTwitterPost(text, KEY, SECRET) : game.MarmaladeTwitterFollow(text, KEY, SECRET);
            }
        });
        Logs.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return result.isDone();
            }
        });
        return result.get();
    }

    /** The user answers the dialog's authorize page; its redirect goes to the dialog's WebViewClient. */
    void answer(String choice) throws Exception {
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The dialog's page must be Twitter's authorize URL carrying an oauth_token.
        assertTrue(url.startsWith("https://api.twitter.com/oauth/authorize?oauth_token="));
        HttpURLConnection authorize = (HttpURLConnection) new URL(url + choice).openConnection();
        // Redirects are not followed, so the Location header can be read and handed to the
        // WebViewClient just as the page would have been redirected.
        authorize.setInstanceFollowRedirects(false);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorize.getHeaderField("Location"));
        Logs.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return game.result != null;
            }
        });
    }

    @Test
    public void loginKeepsTheApprovedToken() throws Exception {
        // With no stored token, login returns -1 and finishes only after the dialog is answered.
        assertEquals(-1, call("login", null));
        answer("");
        assertTrue(game.result);
        assertNotNull(new TwitterStore(main).getToken());
    }

    @Test
    public void postSignsInFirstThenPostsAtOnce() throws Exception {
        assertEquals(-1, call("post", "First land taken"));
        answer("");
        assertTrue(game.result);
        // Once signed in, a post returns 0 and goes out at once; the same text again returns 1 and
        // is not posted a second time, so the list holds it once.
        assertEquals(0, call("post", "Second land taken"));
        assertEquals(1, call("post", "Second land taken"));
        assertEquals(Arrays.asList("First land taken", "Second land taken"), twitter.tweets);
    }

    @Test
    public void followSignsInFirstThenFollowsAtOnce() throws Exception {
        assertEquals(-1, call("follow", "landgrabbers"));
        answer("");
        assertTrue(game.result);
        // Once signed in, a follow returns 0 and is sent at once.
        assertEquals(0, call("follow", "garbevel"));
        assertEquals(Arrays.asList("landgrabbers", "garbevel"), twitter.followed);
    }

    @Test
    public void deniedOrUnreachableReportsFailure() throws Exception {
        assertEquals(-1, call("login", null));
        // Appending cancel=1 makes the authorize page deny access, and the callback then reports
        // false.
        answer("&cancel=1");
        assertFalse(game.result);

        // With the server stopped, a post still returns -1, then the callback reports false and a
        // toast tells the user Twitter cannot be reached.
        twitter.stop();
        game.result = null;
        assertEquals(-1, call("post", "No land"));
        assertFalse(game.result);
        assertEquals("Cannot reach Twitter", ShadowToast.getTextOfLatestToast());
    }
}
