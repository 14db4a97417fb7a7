/*
 * Wraps the bound IInAppBillingService for the app. startSetup binds it; launchPurchaseFlow,
 * queryInventoryAsync and consumeAsync call into it; disposeWhenFinished unbinds it.
 * mAsyncInProgress is the single-operation lock: each of the three operations claims it in
 * flagStartAsync and frees it in flagEndAsync. A purchase holds the lock until
 * handleActivityResult gets Google Play's answer, so the activity must forward its results here.
 * Purchase results reach the listener on the thread that calls handleActivityResult.
 */
package com.garbevel.googleplay.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3, in-app products). One asynchronous operation
 * runs at a time; queries and consumes run off the UI thread and report on it. A purchase is reported
 * only when its data is signed with the app's public key.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 are the service's own. The negative IABHELPER codes are made here and cannot
     * clash with the service's non-negative codes.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * The API version passed to every service call, and the one that setup checks support for.
     */
    static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so runnables posted from worker threads run on the UI thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";
    /**
     * launchPurchaseFlow, queryInventoryAsync and consumeAsync use this directly, so startSetup
     * must have reported success before any of them is called.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Guarded by this object's lock through the synchronized methods. It is true from
     * flagStartAsync to flagEndAsync, which for a purchase spans the whole time Google Play's
     * screen is open.
     */
    private boolean mAsyncInProgress = false;
    /**
     * Records a disposeWhenFinished call made mid-operation so that flagEndAsync can carry it out.
     */
    private boolean mDisposeAfterAsync = false;
    /**
     * Together with mPurchaseListener, marks the purchase whose result handleActivityResult may
     * claim. A non-null listener means a purchase is waiting for its result.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * Binds Google Play's billing service and checks that it supports in-app billing.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Connection callbacks arrive on the main thread, so the setup listener is called
                // there too.
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    // A remote failure is reported like any non-OK code, so setup fails with
                    // -1001.
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Error checking for billing v3 support."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // The package is set explicitly because Android 5 and later reject implicit intents in
        // bindService.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // A failed bind never produces a connection callback, so the listener is called here,
        // before startSetup returns.
        if (!mContext.bindService(bind, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Starts Google Play's purchase screen; its answer comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
            String extraData) throws IabAsyncInProgressException {
        // Claimed before any service call. If another operation holds the lock, the exception
        // leaves all state as it was.
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            // Any non-OK code from the buy bundle ends the flow here without opening a screen.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Freed before the listener runs, so the listener may start another operation.
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Both are stored before the screen starts so the later result can be matched. The
            // lock stays held until then.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            // Cleared so that a later result with this request code is not taken for this failed
            // flow.
            mPurchaseListener = null;
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start purchase flow: " + e), null);
        }
    }

    /**
     * Returns false when the result is not for the purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one that arrives with no pending purchase, leaves
        // the lock and all state untouched.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        // Copied before flagEndAsync, because a deferred dispose run there clears
        // mPurchaseListener.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A missing Intent counts as -1002. Missing extras or a missing RESPONSE_CODE count as OK
        // through getResponseCode.
        int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        // The order decides the outcome. A cancel wins over any code. RESULT_OK with no Intent
        // gives -1002 and "Purchase failed.", and only an OK answer with both strings reaches
        // signature checking.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
        } else if (purchaseData == null || signature == null || !verifyPurchase(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
        } else {
            try {
                // Only this branch hands the listener a Purchase; every other branch passes null.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Queries the owned purchases and, when asked, the details of those and of moreItemSkus. No
     * subscriptions are sold, so moreSubsSkus is not queried.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The lock is held until the worker thread calls report, and until then only that thread
        // touches the inventory.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                int response;
                try {
                    response = queryPurchases(inventory);
                    // Details are fetched only after the purchase query succeeds, so they can
                    // include the owned SKUs.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(inventory, moreItemSkus);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                } catch (JSONException e) {
                    response = IABHELPER_BAD_RESPONSE;
                }
                final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Inventory refresh successful." : "Error refreshing inventory.");
                report(new Runnable() {
                    public void run() {
                        // A failed query hands over null, never a partial inventory.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                int response;
                try {
                    // Consumption goes by purchase token. A purchase whose JSON had no
                    // purchaseToken sends an empty string.
                    response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                final IabResult result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                report(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Unbinds the billing service, at once or when the running operation ends.
     */
    public synchronized void disposeWhenFinished() {
        // While an operation runs, its worker thread or the open purchase screen still needs the
        // service, so flagEndAsync calls back here when it ends.
        if (mAsyncInProgress) {
            mDisposeAfterAsync = true;
            return;
        }
        // mServiceConn is null when the bind failed or startSetup never ran, and then there is
        // nothing to unbind.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        // With the listener dropped, a purchase result that arrives later is ignored by
        // handleActivityResult.
        mPurchaseListener = null;
        mDisposeAfterAsync = false;
    }

    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        // Pages through results: each page's INAPP_CONTINUATION_TOKEN goes into the next call, and
        // a null or empty token ends the loop.
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (purchases == null || signatures == null) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < purchases.size(); i++) {
                // A purchase that fails verification is logged and left out rather than failing
                // the query, so the query can still succeed with fewer items.
                if (verifyPurchase(purchases.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(purchases.get(i)));
                } else {
                    Log.w(mDebugTag, "Purchase signature verification failed, not added: " + purchases.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
        ArrayList<String> skus = new ArrayList<String>();
        // Owned SKUs come first, then moreSkus without duplicates. For example, owned [a] and
        // moreSkus [a, b] give the query [a, b].
        for (Purchase purchase : inventory.getSkuPurchasesArray()) skus.add(purchase.getSku());
        if (moreSkus != null) {
            for (String sku : moreSkus) if (!skus.contains(sku)) skus.add(sku);
        }
        // With nothing to ask about, the service is not called.
        if (skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle answer = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = getResponseCode(answer);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
        if (details == null) return IABHELPER_BAD_RESPONSE;
        // A detail entry without productId throws JSONException, which queryInventoryAsync turns
        // into -1002.
        for (String json : details) inventory.addSkuDetails(new SkuDetails(json));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * True when signature is signedData's SHA1withRSA signature under the app's public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // Any failure, such as bad Base64 or a key that cannot be parsed, ends in the catch
            // and counts as unverified.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The exact JSON text from the service is what was signed, so the data must be checked
            // before any reparsing.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(mDebugTag, "Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * The bundle's RESPONSE_CODE; the service leaves it out when all went well.
     */
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        // Accepting any Number covers both Integer and Long values. A null bundle is read as OK
        // too, as is an empty Bundle, which gives 0.
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // The check and the set happen under one lock, so two threads cannot both start an
        // operation.
        if (mAsyncInProgress) throw new IabAsyncInProgressException("Can't " + operation + ": another operation is in progress.");
        mAsyncInProgress = true;
        logDebug("Starting " + operation);
    }

    private synchronized void flagEndAsync() {
        mAsyncInProgress = false;
        // Runs the deferred dispose. Java locks are reentrant, so calling the synchronized
        // disposeWhenFinished from here is allowed.
        if (mDisposeAfterAsync) disposeWhenFinished();
    }

    /**
     * Ends the operation and calls its listener on the UI thread.
     */
    private void report(Runnable listenerCall) {
        // Runs on the worker thread. The lock is freed before the post, so the listener can start
        // the next operation as soon as it runs.
        flagEndAsync();
        mUiHandler.post(listenerCall);
    }

    private void logDebug(String message) {
        if (mDebugLog) Log.d(mDebugTag, message);
    }
}
