/*
 * Each time it is started, checks how long ago MainActivity last recorded a launch and posts or
 * cancels a reminder notification to match. It then sets a one-shot alarm five days ahead that
 * starts it again, unless appReminder is false, so the cycle continues only while that setting
 * allows. Returning START_STICKY asks the system to restart the service if it is killed.
 */
package wait.what.bassbooster;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

public class ReminderService extends Service {
    private Calendar calendar = null;
    private AlarmManager alarmManager = null;
    private SharedPreferences prefs = null;

    @Override
    public void onCreate() {
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Same file as MainActivity.PREFS_NAME, so the date_lastLaunch written there is read here.
        prefs = getSharedPreferences("BassBooster", MODE_PRIVATE);
        calendar = Calendar.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Both entry points run the same check; the overridden onStartCommand does not call onStart,
     * so each start runs the check once.
     */
    @Override
    public void onStart(Intent intent, int startid) {
        checkLastLaunch();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLastLaunch();
        return START_STICKY;
    }

    private void checkLastLaunch() {
        // A missing key gives 0, so with no recorded launch the threshold has long passed and the
        // reminder is posted.
        long lastDate = prefs.getLong("date_lastLaunch", 0);
        // 432000000 ms is 5 days (5 × 86400000 ms), matching the five days scheduleNextReminder
        // adds. A launch recorded at time T makes the reminder appear only once now is later than
        // T plus 5 days.
        long nextDate = lastDate + 432000000;
        long currentDate = System.currentTimeMillis();

        Intent in = new Intent(this, TOSActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(this, 0, in, 0);

        if (currentDate > nextDate) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this);
            mBuilder.setContentTitle("Bass Booster")
                    .setContentText("You haven't boosted your device in a while. " +
                            "Please, make sure to do a manual boost.")
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.status_bar_icon);
                mBuilder.setColor(getResources().getColor(R.color.primary));
            } else
                mBuilder.setSmallIcon(R.drawable.ic_launcher);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting and cancelling use the same id, so a recent launch removes a reminder left
            // over from an earlier check.
            mNotificationManager.notify(3445, mBuilder.build());
        } else {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(3445);
        }


        // The preference defaults to true, so reminders continue until it is explicitly set to
        // false.
        if (prefs.getBoolean("appReminder", true))
            scheduleNextReminder();
    }

    /**
     * Uses request code 0 and the same service intent as MainActivity.scheduleReminder, so each
     * call replaces the pending alarm instead of adding another.
     */
    private void scheduleNextReminder() {
        Intent intent = new Intent(getApplicationContext(), ReminderService.class);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Adds five calendar days to the current time.
        calendar.add(Calendar.DATE, 5);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    @Override
    public void onDestroy() {

    }
}
