/*
 * Drives ReminderService by hand with the intent held by the app's own alarm. An old last-launch
 * time plus a start command must post the reminder notification and schedule the next alarm days
 * ahead. A fresh launch time with appReminder off must post nothing and schedule nothing.
 */
package wait.what.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {

    @Test
    public void remindsAfterFiveDaysAndSchedulesItsNextRun() throws Exception {
        MainActivity main = Launch.mainScreen();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Taking an alarm removes it, as if it had gone off.
        Intent start = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        // 6 * 86,400,000 ms puts the last launch six days back, past the five days the test name
        // gives.
        Launch.prefs().edit().putLong("date_lastLaunch", System.currentTimeMillis() - 6 * 86_400_000L).commit();
        Robolectric.buildService(ReminderService.class, start).create().startCommand(0, 1);
        assertEquals("Bass Booster", shadowOf(shadowOf(notifications).getNotification(3445)).getContentTitle().toString());
        // Tapping the reminder starts TOSActivity.
        assertEquals(TOSActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(3445).contentIntent)
                .getSavedIntent().getComponent().getClassName());
        // The next check is days away, not minutes.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis() + 4 * 86_400_000L);

        Launch.prefs().edit().putLong("date_lastLaunch", System.currentTimeMillis()).putBoolean("appReminder", false).commit();
        // A new service instance gets start id 2. Nothing from the first run carries over except
        // preferences and system services.
        Robolectric.buildService(ReminderService.class, start).create().startCommand(0, 2);
        assertNull(shadowOf(notifications).getNotification(3445));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
