/*
 * Checks the rate and review prompts, which block the calling thread until the user answers a
 * dialog. Each call therefore runs on a single-thread executor that plays the game thread, while
 * the test idles the main looper, waits for the dialog, clicks a button and then waits for the
 * returned boolean.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.garbevel.landgrabbers.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class MarmaladeRateTest {
    /**
     * Built in a field initializer, so each test gets a fresh activity.
     */
    final Main main = Robolectric.buildActivity(Main.class).create().start().resume().get();
    final ExecutorService game = Executors.newSingleThreadExecutor();

    /**
     * Waits twice, first for the dialog to appear and then for the call to return; if no dialog
     * shows within ten seconds, the latest dialog is null and the test fails on it.
     */
    boolean answer(Callable<Boolean> call, final String message, int button) throws Exception {
        final Future<Boolean> result = game.submit(call);
        Logs.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        Logs.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return result.isDone();
            }
        });
        return result.get();
    }

    @Test
    public void yesOpensTheStorePageForThisApp() throws Exception {
        assertTrue(answer(new Callable<Boolean>() {
            public Boolean call() {
                // ANDROID_PACKAGE_NAME in the URL is replaced with the app's own package name, as
                // the assertion below shows.
                return new MarmaladeRate().MarmaladeRateShowRate("market://details?id=ANDROID_PACKAGE_NAME");
            }
        }, "Do you like the game? Would you rate it?", DialogInterface.BUTTON_POSITIVE));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.garbevel.landgrabbers", opened.getDataString());
    }

    @Test
    public void noOpensNothing() throws Exception {
        assertFalse(answer(new Callable<Boolean>() {
            public Boolean call() {
                return new MarmaladeRate().MarmaladeRateShowReview("market://details?id=ANDROID_PACKAGE_NAME");
            }
        }, "Would you write a review of the game?", DialogInterface.BUTTON_NEGATIVE));
        // The negative button makes the call return false and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
