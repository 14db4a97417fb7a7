/*
 * Forwards tracking from the native side to AppsFlyerLib: AppsFlyerStart sets the dev key and
 * sends launch tracking, and AppsFlyerTrackEvent sends named events. Both silently do nothing when
 * there is no current activity.
 */
import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.ideaworks3d.marmalade.LoaderAPI;

class s3eAppsFlyer {

	public void AppsFlyerStart(String devKey) {
		AppsFlyerLib.setAppsFlyerKey(devKey);
		Activity act = LoaderAPI.getActivity();
		if (act != null) {
			AppsFlyerLib.sendTracking(act.getApplicationContext());	
		}
	}

	public void AppsFlyerTrackEvent(String eventName, String eventValue) {
		Activity act = LoaderAPI.getActivity();
		if (act != null) {
			AppsFlyerLib.sendTrackingWithEvent(act.getApplicationContext(), eventName, eventValue);
		}
	}	
}
