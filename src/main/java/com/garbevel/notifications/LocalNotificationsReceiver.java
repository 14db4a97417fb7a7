/*
 * Shows a local notification when a broadcast arrives. Its title and body come from the intent's
 * "title" and "description" extras, and tapping it opens the app's launch activity.
 */
package com.garbevel.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class LocalNotificationsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");             
		String alert = intent.getStringExtra("description");
		// Looked up by name, so the result is 0 if the app has no drawable called
		// local_notification.
		int icon = context.getResources().getIdentifier("local_notification", "drawable", context.getPackageName());

        // Returns null when the package has no launcher activity, and the next line would then
        // throw.
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver context
        // rather than from an activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		     
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 before this
        // one is created.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		     
		NotificationCompat.Builder contentBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(title)
		        .setStyle(new NotificationCompat.BigTextStyle()
		             .bigText(alert))
				.setContentText(alert);
		
		contentBuilder.setContentIntent(contentIntent);
		
		// The id is fixed at 0, so each new notification replaces the previous one instead of
		// adding another.
		notificationManager.notify(0, contentBuilder.build());
	}
}
