/*
 * Wraps an in-app billing helper so native game code can initialise billing, query inventory,
 * purchase and consume. GooglePlayIAP_Init starts setup once, and the setup callback sets mInited.
 * Query, purchase and consume return silently until mInited is set. Each asynchronous result is
 * routed back through the listener methods to a matching native callback. If the native side is
 * not linked, the UnsatisfiedLinkError is swallowed and the result is dropped.
 */
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.garbevel.activityhandlers.GooglePlayIAPActivityHandler;
import com.garbevel.googleplay.billing.util.IabHelper;
import com.garbevel.googleplay.billing.util.IabResult;
import com.garbevel.googleplay.billing.util.Inventory;
import com.garbevel.googleplay.billing.util.Purchase;
import com.garbevel.googleplay.billing.util.SkuDetails;

import java.util.Arrays;
import java.util.List;

class GooglePlayIAP implements IabHelper.OnIabSetupFinishedListener,
                               IabHelper.OnIabPurchaseFinishedListener,
                               IabHelper.QueryInventoryFinishedListener,
                               IabHelper.OnConsumeFinishedListener {
  /**
   * Created by GooglePlayIAP_Init and used by every request afterwards.
   */
  IabHelper mHelper;

  protected static final String TAG = "GooglePlayIAP";
  /**
   * Both flags are volatile because the setup callback writes them and the native-facing calls
   * read them, possibly on other threads.
   */
  protected volatile boolean mInited = false;
  protected volatile boolean mInitInProgress = false;
  
  private void Trace(String message) {
    Log.i(TAG, message);
  }
  
  public void GooglePlayIAP_Init(String signature) {
    LoaderActivity activity = LoaderAPI.getActivity(); 
    if (activity == null) return;
    
    // Skipped while setup is pending or done, so repeated calls do not create a second helper.
    if (mInitInProgress || mInited) return;
    mHelper = new IabHelper(activity, signature);
    mHelper.enableDebugLogging(true, TAG);
    // The helper is handed to the activity handler before setup starts.
    GooglePlayIAPActivityHandler.SetIabHelper(mHelper);
    // Set just before setup starts; onIabSetupFinished clears it whatever the result.
    mInitInProgress = true;
	mHelper.startSetup(this);    
  }
  
  public void GooglePlayIAP_LaunchPurchaseFlow(String sku, String payload) throws IabHelper.IabAsyncInProgressException {
    LoaderActivity activity = LoaderAPI.getActivity(); 
    if (activity == null) return;
    
    if (!mInited) return;
    // 10001 is the request code passed with the purchase flow; the result arrives in
    // onIabPurchaseFinished.
    mHelper.launchPurchaseFlow(activity, sku, 10001, this, payload);
  }
  
  public void GooglePlayIAP_QueryInventory(String skuGroup) throws IabHelper.IabAsyncInProgressException {
    if (!mInited) return;
    // SKUs come in as one semicolon-separated string; for example "coins;gems" becomes ["coins",
    // "gems"].
    List<String> skuList = Arrays.asList(skuGroup.split(";"));
    mHelper.queryInventoryAsync(true, skuList, null, this);
  }
  
  public void GooglePlayIAP_Consume(Purchase p) throws IabHelper.IabAsyncInProgressException {
    if (!mInited) return;
    mHelper.consumeAsync(p, this);
  }
  
  /* QueryInventoryFinishedListener */
  
  @Override
  public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
    Trace("onQueryInventoryFinished. Result=" + result.getMessage());
    try {
      // A null inventory is passed to native code as two null arrays, so the native side must
      // handle both forms.
      if (inventory != null) {
        native_QueryInventoryFinishedCallback(result, inventory.getSkuDetailsArray(), inventory.getSkuPurchasesArray());
      } else {
    	native_QueryInventoryFinishedCallback(result, null, null);
      }
    } catch (UnsatisfiedLinkError e) {}
  }
  
  public native void native_QueryInventoryFinishedCallback(IabResult result, SkuDetails[] details, Purchase[] purchases);
  
  /* OnIabPurchaseFinishedListener */
  
  @Override 
  public void onIabPurchaseFinished(IabResult result, Purchase info) {
    Trace("onIabPurchaseFinished. Result=" + result.getMessage());
    try {
      native_PurchaseFinishedCallback(result, info);
    } catch (UnsatisfiedLinkError e) {}
  }
  
  public native void native_PurchaseFinishedCallback(IabResult result, Purchase info);
  
  /* OnConsumeFinishedListener */
  
  @Override 
  public void onConsumeFinished(Purchase info, IabResult result) {
    Trace("onConsumeFinished. Result=" + result.getMessage());
    try {
      native_ConsumeFinishedCallback(result, info);
    } catch (UnsatisfiedLinkError e) {}
  }
  
  public native void native_ConsumeFinishedCallback(IabResult result, Purchase info);
  
  /* OnIabSetupFinishedListener */
  
  @Override 
  public void onIabSetupFinished(IabResult result) {
    Trace("onIabSetupFinished. Result=" + result.getMessage());
    // A failed setup leaves mInited false, so the request methods keep returning early. A later
    // GooglePlayIAP_Init call can try again because mInitInProgress is cleared below.
    if (!result.isSuccess()) {
      mInited = false;
    } else {
      mInited = true;
    }
    mInitInProgress = false;
    try {
      // Native code is notified after mInited is updated, so it may query or purchase from here.
      native_InitFinishedCallback(result);
    } catch (UnsatisfiedLinkError e) {}
  }
  
  public native void native_InitFinishedCallback(IabResult result);
}
