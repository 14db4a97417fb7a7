/*
 * Bridges native game code to the DigitalStar cards SDK. DS_SetInfo must run first: it fetches the
 * SDK object into _cards, and every other DS_ call does nothing while _cards is null.
 * Initialisation then starts an asynchronous install check whose answer DS_CanShow reports.
 * DS_GetClusterList only records a first-start flag, and the next DS_GetClusterData call reads it.
 * Cluster JSON reaches native code through the GetClusterDataCallback native method.
 */
import android.util.Log;

import cards.digitalstar.digitalstarcardssdk.DSCards;
import cards.digitalstar.digitalstarcardssdk.DSFactory;
import cards.digitalstar.digitalstarcardssdk.DSResponses;

import com.ideaworks3d.marmalade.LoaderAPI;

class DigitalStarCards {
    final static String TAG = "DigitalStarCards debug info";
    /**
     * Null until DS_SetInfo gets an SDK object; it stays null if the factory returns none.
     */
    private DSCards _cards;
    /**
     * Written by the install-check callback, so it reads false until that asynchronous answer
     * arrives.
     */
    private boolean _isDSInstalled;
    /**
     * Set by DS_GetClusterList and cleared by the first DS_GetClusterData that uses it, so it
     * affects one request only.
     */
    private boolean _isFirstStart = false;

    /**
     * Implemented natively; called from SDK callbacks with the cluster JSON, and the second
     * argument is always true here.
     */
    public native void GetClusterDataCallback(String json, boolean couldOpenWeb);

    /* DigitalStar */

    public void DS_SetInfo(String gameId, String gameKey)
    {
        // Replaces any earlier instance, so calling this again starts a fresh init on a new
        // object.
        _cards = DSFactory.getDSCards();
        if(_cards != null)
        {
            Log.d(TAG, "init called");
            _cards.init(gameId, gameKey, LoaderAPI.getActivity(), new DSCards.InitCallback() {
                @Override
                public void onCompleted(DSResponses.InitResponse response) {
                    Log.d(TAG, "init callback");
                    Log.d(TAG, "setServer Development");

                    // The install check is chained inside the init callback, so it only starts
                    // after init has completed.
                    _cards.checkDSCardsInstalled(new DSCards.CheckDSCardsInstalledCallback() {
                        @Override
                        public void onCompleted(DSResponses.CheckDSCardsInstalledResponse response) {
                            // Any response other than Installed leaves the flag false.
                            _isDSInstalled = (response == DSResponses.CheckDSCardsInstalledResponse.Installed);
                        }
                    });
                    Log.d(TAG, "checkDSCardsInstalled called");
                }
            });
        }
    }

    public void DS_SetClientInfo(String username, int accountType, int solvencyType)
    {
        if(_cards != null)
        {
            Log.d(TAG, "setClientInfo called");
            // The native ints are mapped to SDK enums through fromValue before they are sent.
            _cards.setClientInfo(username, DSResponses.AccountType.fromValue(accountType), DSResponses.UserSolvencyType.fromValue(solvencyType),
                    new DSCards.SetClientInfoCallback() {
                        @Override
                        public void onCompleted(DSResponses.SetClientInfoResponse response) {
                            Log.d(TAG, "setClientInfo callback");
                        }
                    });
        }
    }

    public void DS_GetClusterList(String clusterId, final boolean firstStart)
    {
        if(_cards != null)
        {
            // Only the flag is stored here; the request itself is made by DS_GetClusterData.
            _isFirstStart = firstStart;
        }
    }

    public void DS_UserSeeDSOffers(String clusterId)
    {
        if(_cards != null)
        {
            _cards.userSeeDSOffers(clusterId);
        }
    }

    public void DS_ActivateOffer(String offerId)
    {
        if(_cards != null)
        {
            _cards.openOffer(offerId, new DSCards.OpenOfferCallback() {
                @Override
                public void onCompleted(DSResponses.OpenOfferResponse response) {
                Log.d(TAG, "openOffer callback");
                }
            });
        }
    }

    public void DS_GetPromoWebViewWithServiceID(String clusterId, String url, final String placeId)
    {

    }

    public void DS_OpenDS()
    {
        if(_cards != null)
        {
            _cards.openDSCards();
        }
    }

    public boolean DS_IsLoggedIn()
    {
        return false;
    }

    public void DS_InstallDS()
    {
        if(_cards != null)
        {
            _cards.installDSCards();
        }
    }

    public boolean DS_CanShow()
    {
        // Stays false until the install check started by DS_SetInfo has answered.
        return _isDSInstalled;
    }

    public void DS_GetClusterData(final String clusterId)
    {
        if(_cards != null)
        {
            Log.d(TAG, "getClusterData called");
            // Without a pending first-start flag, the overload without that argument is used.
            if(!_isFirstStart) {
                _cards.getClusterData(clusterId, new DSCards.GetClusterDataCallback() {
                    @Override
                    public void onCompleted(DSResponses.GetClusterDataResponse response) {
                        Log.d(TAG, "getClusterData callback");
                        // Other response values are only logged, so native code gets no callback
                        // for them.
                        if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully) {
                            String jsonString = response.getJson();
                            Log.d(TAG, "getClusterData response: " + jsonString);
                            GetClusterDataCallback(jsonString, true);
                        }
                    }
                });
            }
            else {
                // The overload that takes the first-start flag is used once, and only after
                // DS_GetClusterList(..., true).
                _cards.getClusterData(clusterId, _isFirstStart, new DSCards.GetClusterDataCallback() {
                    @Override
                    public void onCompleted(DSResponses.GetClusterDataResponse response) {
                        Log.d(TAG, "getClusterData callback");
                        if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully) {
                            String jsonString = response.getJson();
                            Log.d(TAG, "getClusterData response: " + jsonString);
                            GetClusterDataCallback(jsonString, true);
                        }
                    }
                });
                // The flag is cleared as soon as the request is issued, not when it completes, so
                // the next call takes the plain path even if this one fails.
                _isFirstStart = false;
            }
        }
    }
}
