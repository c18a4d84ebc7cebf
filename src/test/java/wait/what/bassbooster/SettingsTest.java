/*
 * Checks the Settings screen under Robolectric. It covers the default switch states, and that
 * tapping each row flips its switch and saves the value. It also checks that the notification
 * option removes and restores the boost notification, and that turning the reminder off still
 * schedules an alarm. Last come the boost notification's title, text, ongoing flag, channel and
 * tap target.
 */
package wait.what.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static boolean checked(MainActivity main, int id) {
        return ((CheckBox) main.findViewById(id)).isChecked();
    }

    @Test
    public void settingsLoadSaveAndApply() throws Exception {
        MainActivity main = Launch.mainScreen();
        Launch.tapDrawer(main, 1);
        assertFalse(checked(main, R.id.doubleClickSwitch));
        assertTrue(checked(main, R.id.appReminderSwitch));
        assertTrue(checked(main, R.id.notificationIconSwitch));

        // The whole row layout is the tap target, and tapping it toggles the switch inside.
        main.findViewById(R.id.doubleClickLayout).performClick();
        assertTrue(checked(main, R.id.doubleClickSwitch));
        assertTrue(Launch.prefs().getBoolean("doubleClick", false));

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        main.findViewById(R.id.notificationLayout).performClick();
        assertFalse(Launch.prefs().getBoolean("notificationIcon", true));
        // Turning the icon off cancels the boost notification at once, and turning it on again
        // posts it back.
        assertEquals(0, shadowOf(notifications).size());
        main.findViewById(R.id.notificationLayout).performClick();
        assertEquals(1, shadowOf(notifications).size());

        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // getNextScheduledAlarm removes what it returns, so a second call returning null proves
        // the queue is empty before the reminder tap.
        assertNull("taken", shadowOf(alarms).getNextScheduledAlarm());
        main.findViewById(R.id.appReminderLayout).performClick();
        assertFalse(Launch.prefs().getBoolean("appReminder", true));
        // Toggling the reminder schedules an alarm anew even when the toggle turns reminders off.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void boostNotificationIsOngoingAndOpensTheLauncher() throws Exception {
        MainActivity main = Launch.mainScreen();
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(710927);
        assertEquals("Bass Booster", shadowOf(notification).getContentTitle().toString());
        assertEquals("enabled", shadowOf(notification).getContentText().toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The channel id is the package name followed by -channel.
        assertEquals("wait.what.bassbooster-channel", notification.getChannelId());
        assertEquals(TOSActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
