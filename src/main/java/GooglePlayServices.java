/*
 * Gives native game code access to Google Play Games sign-in, achievements and leaderboards, plus
 * the device advertising ID. Sign-in either starts the user flow, whose listener reports the
 * result natively, or, if already signed in, fetches the advertising ID in the background before
 * reporting success. The achievement and leaderboard calls do nothing unless ServicesBase reports
 * a signed-in user. The UI calls also need a current activity.
 */
import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.games.Games;
import com.ideaworks3d.marmalade.LoaderAPI;
import com.garbevel.gps.GameHelper;
import com.garbevel.gps.ServicesBase;

import java.io.IOException;

@SuppressWarnings("unused")
class GooglePlayServices {
	/**
	 * Set only in onPostExecute of the background lookup. It stays null until then, and also when
	 * sign-in went through the listener path.
	 */
	private String _advId;
	
	/**
	 * Request code passed with each Games UI activity launch.
	 */
	final int RC_UNUSED = 5001;	
    GooglePlayServices() {}

	public void GooglePlayServicesSignIn(){ 
		Log.i("GooglePlayServices", "GooglePlayServicesSignIn calling");
		// start user sign-in unless already signed in; otherwise fetch the advertising id
		if (!ServicesBase.isSignedIn())
		{
			// The listener is installed before sign-in starts, so the result reaches
			// GooglePlayServicesSign_Callback.
			ServicesBase.setupSignListener(mUserSignListener);
			ServicesBase.beginUserInitiatedSignIn();
		}
		else
		{
			// The advertising ID lookup blocks, so it runs in doInBackground and the result is
			// handled back in onPostExecute.
			new AsyncTask<Void, Void, String>(){
				@Override
				protected String doInBackground(Void... params) {
					String adId = null;
					AdvertisingIdClient.Info adInfo = null;
					try {
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(LoaderAPI.getActivity());
					} catch (GooglePlayServicesNotAvailableException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesRepairableException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// If every lookup above failed, adInfo is null; the NullPointerException is
					// caught and the method returns null.
					try{
						adId = adInfo.getId();
					} catch (NullPointerException e){
						e.printStackTrace();
					}
					return adId;
				}
					
				@Override
				protected void onPostExecute(String result){
					// The callback reports true even when the ID is null, because the user is
					// already signed in.
					_advId = result;
					Log.i("GooglePlayServices", "AdvertisingId recieved successfully");
					Log.i("GooglePlayServices", String.valueOf(_advId));
					GooglePlayServicesSign_Callback (true);
				}
			}.execute();
			
		}
	}
	
	public void GooglePlayServicesSignOut() { 
		Log.i("GooglePlayServices", "GooglePlayServicesSignOut calling");
		ServicesBase.signOut(); 
	}
	
	public boolean isSignedIn() { return ServicesBase.isSignedIn(); }
		
	public void unlockAchievement(String id) {
		if (isSignedIn())
			Games.Achievements.unlock(ServicesBase.getGoogleApiClient(), id);
	}	
	public void showAchievements() {
		Activity activity = LoaderAPI.getActivity();
		if (activity != null && isSignedIn()){
			activity.startActivityForResult(Games.Achievements.getAchievementsIntent(ServicesBase.getGoogleApiClient()), RC_UNUSED);
		}
	}
	
	public void setHighScore(String leaderboardId, long score) {
		if (isSignedIn()){
			Games.Leaderboards.submitScore(ServicesBase.getGoogleApiClient(), leaderboardId, score);
		}
	}	
	public void showLeaderboard(String leaderboardId) {
		Activity activity = LoaderAPI.getActivity();
		if (activity != null && isSignedIn()){
			activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(ServicesBase.getGoogleApiClient(),leaderboardId),RC_UNUSED);
		}
	}
	
	public void showLeaderboards() {
		Activity activity = LoaderAPI.getActivity();
		if (activity != null && isSignedIn()){
			activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(ServicesBase.getGoogleApiClient()), RC_UNUSED);
		}
	}	
	public void setStepsAchievement(String achievementId, int stepCount){
		if (isSignedIn()){
			Games.Achievements.setSteps(ServicesBase.getGoogleApiClient(), achievementId, stepCount);
		}
	}
	
	public void showPlusOneButton(boolean isVisible, int offsetX, int offsetY, String url) { 
		Log.i("GooglePlayServices", "ShowPlusOneButton called");
		// The URL is stored in the shared field before the button is shown, so it is in place when
		// ShowPlusOneButton runs.
		ServicesBase.mPlusOneButtonURL = url;
		ServicesBase.ShowPlusOneButton (isVisible, offsetX, offsetY);
	}
	
	public native void GooglePlayServicesSign_Callback (boolean signIn);
	
	public String getAdvertisingId() {
		return _advId;
	}
	
	/**
	 * Each outcome of the user sign-in flow is turned into a native callback with true or false.
	 */
	public GameHelper.GameHelperListener mUserSignListener = new GameHelper.GameHelperListener() {
		@Override
		public void onSignInFailed() {
			Log.i("GooglePlayServices", "User SignIn is Failed");
			GooglePlayServicesSign_Callback(false);
		}

		@Override
		public void onSignInSucceeded() {
			Log.i("GooglePlayServices", "User SignIn is Succeeded");
			GooglePlayServicesSign_Callback(true);
		}
	};
}
