/*
 * Drives the Google Play in-app billing bridge end to end against a bound billing service and a
 * fresh RSA key pair for each test. init binds the service and hands the bridge the public key for
 * checking purchase signatures. buy builds the store's result intent, signed with a chosen private
 * key, and feeds it back through Main's activity result. Async calls are awaited by idling the
 * main looper until the Game subclass records its callback. A test must bind a service, or declare
 * the action unbindable, before init, and must run init before any other bridge call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StandInBillingService;
import com.garbevel.googleplay.billing.util.IabHelper;
import com.garbevel.googleplay.billing.util.IabResult;
import com.garbevel.googleplay.billing.util.Purchase;
import com.garbevel.googleplay.billing.util.SkuDetails;
import com.garbevel.landgrabbers.Main;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayIAPTest {
    static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * Product details the service reports. Only gold is known, so a query for gold and silver
     * returns one detail.
     */
    static final String GOLD = "{\"productId\":\"gold\",\"type\":\"inapp\",\"price\":\"$0.99\"}";

    /** The game's native side: records what the bridge hands back. */
    static class Game extends GooglePlayIAP {
        /**
         * Each field holds the last result its callback delivered, and null means that callback
         * has not run yet; consume() clears consumed before each call so that await sees the new
         * result.
         */
        IabResult init, purchased, consumed, queried;
        Purchase purchase;
        SkuDetails[] details;
        Purchase[] owned;
        boolean initedInCallback;

        @Override
        public void native_InitFinishedCallback(IabResult result) {
            init = result;
            // Reading mInited inside the callback shows whether the bridge marks itself inited
            // before it tells the native side; the first test expects it to be true already.
            initedInCallback = mInited;
        }

        @Override
        public void native_PurchaseFinishedCallback(IabResult result, Purchase info) {
            purchased = result;
            purchase = info;
        }

        @Override
        public void native_ConsumeFinishedCallback(IabResult result, Purchase info) {
            consumed = result;
        }

        @Override
        public void native_QueryInventoryFinishedCallback(IabResult result, SkuDetails[] details, Purchase[] purchases) {
            queried = result;
            this.details = details;
            owned = purchases;
        }
    }

    /** Test only: the service hands out a buy intent and takes the test's token once paid. */
    static class PaidService extends StandInBillingService {
        /**
         * Starts true and goes false after the first successful consume of token-1, so a second
         * consume of the same token falls through to the base class and fails.
         */
        boolean owned = true;

        PaidService() throws JSONException {
            super(GOLD);
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // Answers with response code 0 and a buy intent, so the purchase flow launches an
            // intent sender instead of failing at once. FLAG_IMMUTABLE is set because newer
            // Android levels refuse a PendingIntent created with no mutability flag.
            Bundle answer = response(0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            // Any other token, or a repeat of token-1, is left to the base service, and the test
            // expects that to report failure.
            if (!owned || !"token-1".equals(token)) return super.consumePurchase(apiVersion, packageName, token);
            owned = false;
            return 0;
        }
    }

    Main main;
    final Game game = new Game();
    KeyPair key;

    @Before
    public void start() throws Exception {
        main = Robolectric.buildActivity(Main.class).create().start().resume().get();
        // A new key pair for each test, so a purchase signed with any other pair fails
        // verification.
        key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    void bind(StandInBillingService service) {
        // Routes a bindService call for the billing BIND action, aimed at the com.android.vending
        // package, to the given service object, so the helper's bind connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), new ComponentName("com.android.vending", "Billing"), service);
    }

    void init() {
        // The public key goes in as its X.509 encoding in Base64 with no line breaks; idling the
        // main looper lets the bind's connection callback run, so the init result has arrived
        // before any assertion.
        game.GooglePlayIAP_Init(Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void await(final Callable<Object> value) throws Exception {
        // Polls for up to ten seconds through Logs.idleUntil; if the value is still null after
        // that it returns anyway, and the next assertion then fails on null.
        Logs.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return value.call() != null;
            }
        });
    }

    void buy(PrivateKey signer) throws Exception {
        game.GooglePlayIAP_LaunchPurchaseFlow("gold", "payload");
        // A recorded intent sender request shows the purchase flow really launched the buy intent.
        assertNotNull(shadowOf(main).getLastIntentSenderRequest());
        // The product id and developer payload match what was launched: gold and payload.
        String data = "{\"productId\":\"gold\",\"purchaseToken\":\"token-1\",\"developerPayload\":\"payload\"}";
        // The signature is SHA1withRSA over the UTF-8 bytes of exactly this data string, Base64
        // encoded with no line breaks; signing with any other key leaves a signature the bridge's
        // public key rejects.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer);
        signature.update(data.getBytes("UTF-8"));
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        shadowOf(main).callOnActivityResult(10001, Activity.RESULT_OK, result);
    }

    void consume() throws Exception {
        game.consumed = null;
        game.GooglePlayIAP_Consume(game.purchase);
        await(new Callable<Object>() {
            public Object call() {
                return game.consumed;
            }
        });
    }

    @Test
    public void initQueryAndUnpaidPurchase() throws Exception {
        bind(new StandInBillingService(GOLD));
        init();
        assertTrue(game.init.isSuccess());
        assertTrue(game.initedInCallback);

        // The bridge takes product ids as one semicolon-separated string.
        game.GooglePlayIAP_QueryInventory("gold;silver");
        await(new Callable<Object>() {
            public Object call() {
                return game.queried;
            }
        });
        assertTrue(game.queried.isSuccess());
        assertEquals(1, game.details.length);
        assertEquals("gold", game.details[0].getSku());
        // The base service reports no owned purchases, so the owned array is empty rather than
        // null.
        assertEquals(0, game.owned.length);

        // The base service gives no buy intent, so the purchase fails at once, before any await,
        // and hands back no purchase.
        game.GooglePlayIAP_LaunchPurchaseFlow("gold", "payload");
        assertFalse(game.purchased.isSuccess());
        assertNull(game.purchase);
    }

    @Test
    public void signedPurchaseIsReportedAndConsumedOnce() throws Exception {
        bind(new PaidService());
        init();
        buy(key.getPrivate());
        assertTrue(game.purchased.isSuccess());
        assertEquals("gold", game.purchase.getSku());
        // The first consume of token-1 succeeds; the second fails because PaidService no longer
        // owns it.
        consume();
        assertTrue(game.consumed.isSuccess());
        consume();
        assertFalse(game.consumed.isSuccess());
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsRefused() throws Exception {
        bind(new PaidService());
        init();
        // Signed with a different key pair, the purchase fails verification: failure is reported
        // and no Purchase is handed back.
        buy(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        assertFalse(game.purchased.isSuccess());
        assertNull(game.purchase);
    }

    /**
     * The launched purchase never gets its activity result, so it is still in progress and the
     * inventory query that follows throws IabAsyncInProgressException.
     */
    @Test(expected = IabHelper.IabAsyncInProgressException.class)
    public void secondAsyncCallWhileOneRunsThrows() throws Exception {
        bind(new PaidService());
        init();
        game.GooglePlayIAP_LaunchPurchaseFlow("gold", "payload");
        game.GooglePlayIAP_QueryInventory("gold");
    }

    @Test
    public void initWithoutBillingServiceFailsAndMayBeRetried() throws Exception {
        // Binding to the BIND action fails, so init reports failure instead of throwing. Clearing
        // game.init and calling init again proves a second callback arrives, which means init may
        // be retried.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
        init();
        assertFalse(game.init.isSuccess());
        game.init = null;
        init();
        assertFalse(game.init.isSuccess());
    }
}
