/*
 * Checks the Google Play Services bridge: sign-in, including its resolution through an activity
 * result, the games calls made while signed in, and the plus-one button. A Game subclass records
 * the sign-in callback as a Boolean, so null means no callback yet. signIn idles the main looper
 * because the outcome is posted there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbevel.landgrabbers.Main;
import com.google.android.gms.plus.PlusOneButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServicesTest {
    /** The game's native side: records the sign-in callback. */
    static class Game extends GooglePlayServices {
        /**
         * A Boolean rather than a boolean, so null can tell "no callback yet" apart from a failed
         * sign-in.
         */
        Boolean signedIn;

        @Override
        public void GooglePlayServicesSign_Callback(boolean signIn) {
            signedIn = signIn;
        }
    }

    Main main;
    final Game game = new Game();

    @Before
    public void start() {
        main = Robolectric.buildActivity(Main.class).create().start().resume().visible().get();
        // Lets the work posted during create, start and resume finish before each test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void signIn() {
        game.GooglePlayServicesSignIn();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void addAccount() {
        // A com.google account on the device is what lets sign-in succeed without asking the user;
        // with none, sign-in turns into a resolution request.
        shadowOf(AccountManager.get(main)).addAccount(new Account("player@example.com", "com.google"));
    }

    /**
     * With no account, sign-in neither calls back nor signs in but launches an intent sender; its
     * request code is returned so the test can answer that very request.
     */
    int resolutionRequest() {
        signIn();
        assertNull(game.signedIn);
        assertFalse(game.isSignedIn());
        return shadowOf(main).getLastIntentSenderRequest().requestCode;
    }

    @Test
    public void signInWithoutAccountResolvesThroughTheUser() {
        int request = resolutionRequest();
        addAccount();
        // RESULT_OK on the resolution's request code, once an account exists, completes the
        // sign-in; idling delivers the callback.
        shadowOf(main).callOnActivityResult(request, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.signedIn);
        assertTrue(game.isSignedIn());
    }

    @Test
    public void cancelledResolutionReportsFailure() {
        // A cancelled resolution reports false to the callback.
        shadowOf(main).callOnActivityResult(resolutionRequest(), Activity.RESULT_CANCELED, null);
        assertFalse(game.signedIn);
    }

    @Test
    public void signedInCallsReachGamesUntilSignOut() throws Exception {
        addAccount();
        signIn();
        assertTrue(game.signedIn);
        game.unlockAchievement("first_land");
        game.setStepsAchievement("ten_lands", 3);
        game.setHighScore("richest", 100);
        // The lower score 50 does not replace 100, as the leaderboard screen below shows.
        game.setHighScore("richest", 50);

        game.showAchievements();
        Intent screen = shadowOf(main).getNextStartedActivity();
        assertTrue(screen.getStringArrayListExtra("unlocked").contains("first_land"));
        assertEquals(3, screen.getBundleExtra("steps").getInt("ten_lands"));
        game.showLeaderboard("richest");
        assertEquals(100, shadowOf(main).getNextStartedActivity().getLongExtra("best", 0));
        game.showLeaderboards();
        assertEquals(100, shadowOf(main).getNextStartedActivity().getBundleExtra("best").getLong("richest"));

        // Signing in again while already signed in still reports true; the callback may take
        // longer to arrive, so the test polls for it.
        game.signedIn = null;
        signIn();
        Logs.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return game.signedIn != null;
            }
        });
        assertTrue(game.signedIn);
        assertNotNull(game.getAdvertisingId());

        // After sign-out, the score of 500 is dropped and no show call starts a screen. After
        // signing in again the best is still 100, so calls made while signed out are lost, not
        // queued.
        game.GooglePlayServicesSignOut();
        assertFalse(game.isSignedIn());
        game.setHighScore("richest", 500);
        game.showLeaderboard("richest");
        game.showAchievements();
        assertNull(shadowOf(main).getNextStartedActivity());
        signIn();
        game.showLeaderboard("richest");
        assertEquals(100, shadowOf(main).getNextStartedActivity().getLongExtra("best", 0));
    }

    @Test
    public void plusOneButtonShowsAtTheOffsetThenHides() {
        // The button is added as the content view's last child, with left and top margins taken
        // from the x and y offsets; clicking it opens the given URL, and passing false hides the
        // same view with GONE.
        game.showPlusOneButton(true, 10, 20, "https://example.com/landgrabbers");
        ViewGroup content = main.findViewById(android.R.id.content);
        View button = content.getChildAt(content.getChildCount() - 1);
        assertTrue(button instanceof PlusOneButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) button.getLayoutParams();
        assertEquals(10, at.leftMargin);
        assertEquals(20, at.topMargin);
        button.performClick();
        assertEquals("https://example.com/landgrabbers", shadowOf(main).getNextStartedActivity().getDataString());

        game.showPlusOneButton(false, 10, 20, "https://example.com/landgrabbers");
        assertEquals(View.GONE, button.getVisibility());
    }
}
