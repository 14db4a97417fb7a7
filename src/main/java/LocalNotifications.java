/*
 * Schedules, or cancels, a local notification alarm that fires a broadcast to the notifications
 * receiver. The title and message are looked up as string resources by name, with built-in
 * fallback texts. Each call first cancels the alarm that matches the same resource names, then
 * schedules a one-shot or repeating alarm.
 */
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.garbevel.notifications.LocalNotificationsReceiver;

class LocalNotifications {

    public void LocalNotificationsSetup(int delaySeconds, int cyclePeriodSeconds, String titleName, String messageName) {
    	Activity activity = LoaderAPI.getActivity();
        
    	if (activity == null) return;
    	
    	Intent intent = new Intent(activity, LocalNotificationsReceiver.class);
        // Fallback texts, used if either resource lookup throws.
        String appName = "Game Studio";
        String appDescription = "The game is waiting for you!";

    	try{
    		appName = GetStringFromResources(titleName);
    		appDescription = GetStringFromResources(messageName);
    	} catch (Exception e) {
    		Log.e("GamePush", "Resource not found");
    		e.printStackTrace();
    	}
    	
        intent.putExtra("title", appName);
        intent.putExtra("description", appDescription);
        // The type is set to the combined resource names, so different title/message pairs get
        // separate pending intents. A call with the same pair replaces or cancels the earlier
        // alarm.
        intent.setType(titleName + messageName);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock trigger time; for example a delay of 3600 seconds is now plus 3,600,000 ms.
        long delay = System.currentTimeMillis() + ((long)delaySeconds) * 1000;
        long cycle = ((long)cyclePeriodSeconds) * 1000;
        
        // Cancelling before the zero check means a delay of 0 only clears the existing alarm.
        am.cancel(pendingIntent);
        
		if (delaySeconds == 0) return;
        // A cycle of 0 gives a one-shot alarm; otherwise the alarm repeats every cycle
        // milliseconds.
        if (cycle != 0) {
            am.setRepeating(AlarmManager.RTC, delay, cycle, pendingIntent );
        } else {
            am.set(AlarmManager.RTC, delay, pendingIntent);
        }
    }
    
    final String GetStringFromResources(String name) {
    	Resources res = LoaderAPI.getActivity().getResources();
    	// A name with no matching resource gives identifier 0, and getString then throws. The
    	// caller catches this.
    	return res.getString(res.getIdentifier(name, "string", LoaderAPI.getActivity().getPackageName()));
    }
    
}
