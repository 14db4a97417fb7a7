/*
 * Checks LocalNotifications: scheduling an alarm from a delay and a repeat interval given in
 * seconds, the notification the alarm posts, and the fallback texts used when a name has no string
 * resource. Alarms are read from Robolectric's shadow AlarmManager, which is attached in @Before.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garbevel.landgrabbers.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
    Main main;
    ShadowAlarmManager alarms;

    @Before
    public void start() {
        main = Robolectric.buildActivity(Main.class).create().start().resume().get();
        alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void alarmPostsNotificationThatOpensMain() throws Exception {
        long now = System.currentTimeMillis();
        // The second setup replaces the first, leaving one alarm. A delay of 3600 seconds gives a
        // trigger near now + 3,600,000 ms, checked within 5 seconds, and a repeat of 60 seconds
        // gives a 60000 ms interval.
        new LocalNotifications().LocalNotificationsSetup(3600, 0, "notification_title", "notification_message");
        new LocalNotifications().LocalNotificationsSetup(3600, 60, "notification_title", "notification_message");
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(60000, alarm.getIntervalMs());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 3600000) < 5000);

        // Firing the alarm's PendingIntent by hand, then idling, lets the receiver post the
        // notification, which is posted with id 0.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // The names are resolved as string resources, and the message is also set as the big text
        // of an expanded style.
        assertEquals("Land Grabbers", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your lands are waiting for you!", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Your lands are waiting for you!", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(main.getResources().getIdentifier("local_notification", "drawable", main.getPackageName()),
                posted.getSmallIcon().getResId());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void delayZeroOnlyCancels() {
        // A zero delay cancels the alarm the first call scheduled and schedules no new one.
        new LocalNotifications().LocalNotificationsSetup(60, 0, "notification_title", "notification_message");
        new LocalNotifications().LocalNotificationsSetup(0, 60, "notification_title", "notification_message");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void unknownNamesFallBackToDefaults() {
        // When a name has no string resource, the default title and message are put into the alarm
        // intent's title and description extras.
        new LocalNotifications().LocalNotificationsSetup(60, 0, "no_title", "no_message");
        PendingIntent operation = alarms.getNextScheduledAlarm().operation;
        Intent sent = shadowOf(operation).getSavedIntent();
        assertEquals("Game Studio", sent.getStringExtra("title"));
        assertEquals("The game is waiting for you!", sent.getStringExtra("description"));
    }
}
