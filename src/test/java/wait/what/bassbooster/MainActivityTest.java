/*
 * Launches the main screen once and checks what startup leaves behind. It expects a full-screen
 * window, the splash dialog shown and already closed, four drawer rows and the bass screen in
 * content_frame. It also expects one notification, a saved last-launch time, an alarm aimed at
 * ReminderService and the newest media player prepared.
 */
package wait.what.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.view.WindowManager;
import android.widget.ListView;

import app.promo.AdManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenComesUp() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each player's shadow as the player is created, so the last one's state can be
        // read after launch.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        MainActivity main = Launch.mainScreen();

        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(ShadowDialog.getShownDialogs().contains(AdManager.splashDialog));
        assertFalse("the ad's answer closes the splash", AdManager.splashDialog.isShowing());
        assertEquals(4, ((ListView) main.findViewById(R.id.drawer_list)).getAdapter().getCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BassFragment);

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Any positive value shows that the launch time was stored, since 0 is the default when it
        // is missing.
        assertTrue(Launch.prefs().getLong("date_lastLaunch", 0) > 0);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's PendingIntent is read back to the intent it wraps, to check which service it
        // starts.
        assertEquals(ReminderService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // PREPARED, not STARTED: startup readies the track without playing it.
        assertEquals(ShadowMediaPlayer.State.PREPARED, players.get(players.size() - 1).getState());
    }
}
