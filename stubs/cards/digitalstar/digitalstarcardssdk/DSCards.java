// Stand-in for the DigitalStar cards SDK's DSCards (not served). Installed means the DS Cards app is on
// the device; opening starts that app or its offer, installing opens its store page, and cluster data is
// JSON built from the cluster, the first-start flag, the client info and the offers seen.
package cards.digitalstar.digitalstarcardssdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method answers its callback at once on the calling thread. init must come first: it stores
 * the activity that launchIntent and the open and install calls use, so they throw
 * NullPointerException before it. getClusterData reports what init, setClientInfo and
 * userSeeDSOffers stored; seen cluster ids pile up, duplicates included, and are never cleared,
 * and a null username or type drops that key.
 */
public class DSCards {
    static final String DS_CARDS_PACKAGE = "cards.digitalstar";

    public interface InitCallback {
        void onCompleted(DSResponses.InitResponse response);
    }

    public interface CheckDSCardsInstalledCallback {
        void onCompleted(DSResponses.CheckDSCardsInstalledResponse response);
    }

    public interface SetClientInfoCallback {
        void onCompleted(DSResponses.SetClientInfoResponse response);
    }

    public interface OpenOfferCallback {
        void onCompleted(DSResponses.OpenOfferResponse response);
    }

    public interface GetClusterDataCallback {
        void onCompleted(DSResponses.GetClusterDataResponse response);
    }

    private Activity mActivity;
    private String mGameId;
    private String mUsername;
    private DSResponses.AccountType mAccountType;
    private DSResponses.UserSolvencyType mSolvency;
    private final JSONArray mSeenOffers = new JSONArray();

    public void init(String gameId, String gameKey, Activity activity, InitCallback callback) {
        mGameId = gameId;
        mActivity = activity;
        callback.onCompleted(DSResponses.InitResponse.Success);
    }

    public void checkDSCardsInstalled(CheckDSCardsInstalledCallback callback) {
        callback.onCompleted(launchIntent() != null ? DSResponses.CheckDSCardsInstalledResponse.Installed
                : DSResponses.CheckDSCardsInstalledResponse.NotInstalled);
    }

    public void setClientInfo(String username, DSResponses.AccountType accountType, DSResponses.UserSolvencyType solvency,
            SetClientInfoCallback callback) {
        mUsername = username;
        mAccountType = accountType;
        mSolvency = solvency;
        callback.onCompleted(DSResponses.SetClientInfoResponse.Success);
    }

    public void userSeeDSOffers(String clusterId) {
        mSeenOffers.put(clusterId);
    }

    public void openOffer(String offerId, OpenOfferCallback callback) {
        Intent launch = launchIntent();
        if (launch != null) mActivity.startActivity(launch.putExtra("offer", offerId));
        callback.onCompleted(launch != null ? DSResponses.OpenOfferResponse.Opened : DSResponses.OpenOfferResponse.NotInstalled);
    }

    public void openDSCards() {
        Intent launch = launchIntent();
        if (launch != null) mActivity.startActivity(launch);
    }

    public void installDSCards() {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + DS_CARDS_PACKAGE)));
    }

    public void getClusterData(String clusterId, GetClusterDataCallback callback) {
        getClusterData(clusterId, false, callback);
    }

    public void getClusterData(String clusterId, boolean firstStart, GetClusterDataCallback callback) {
        try {
            callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully.withJson(new JSONObject()
                    .put("game", mGameId).put("cluster", clusterId).put("firstStart", firstStart)
                    .put("username", mUsername).put("accountType", mAccountType).put("solvency", mSolvency)
                    .put("seenOffers", mSeenOffers).toString()));
        } catch (JSONException e) {
            callback.onCompleted(DSResponses.GetClusterDataResponse.Failed);
        }
    }

    private Intent launchIntent() {
        return mActivity.getPackageManager().getLaunchIntentForPackage(DS_CARDS_PACKAGE);
    }
}
