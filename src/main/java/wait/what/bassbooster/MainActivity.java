/*
 * Hosts the app's single screen: a toolbar with a navigation drawer, a content frame that switches
 * between the home, settings and more-apps fragments, and a button that plays or pauses a looping
 * audio asset. onResume creates and prepares a new MediaPlayer and onPause stops and releases it,
 * so player is usable only between those two calls. The AdManager built in onCreate runs the
 * splash and interstitial and supplies promoted apps; once playback starts, startRetry polls it
 * until an app can be shown. onPostCreate records the launch time in preferences, which
 * ReminderService reads, and starts that service through an alarm.
 */
package wait.what.bassbooster;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.promo.AdManager;
import app.promo.AppItem;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements AdsFragment.AdsFragmentListener,
        SettingsFragment.SettingsListener {

    /**
     * ReminderService opens the same preferences file by a literal name, so both read and write
     * date_lastLaunch in one place.
     */
    public static String PREFS_NAME = "BassBooster";

    /**
     * Counts how many times retryRunnable has re-posted itself; startRetry resets it.
     */
    private int retries;
    private DrawerLayout drawerLayout;
    private ListView drawerList;

    private AudioManager audioManager = null;
    private Vibrator vibrator = null;
    private MediaPlayer player;
    private Dialog gotItDialog;

    /**
     * Once true, checkHeadset is no longer called, so the headset hint appears at most once per
     * activity instance; the flag is not saved.
     */
    private Boolean headsetChecked = false;

    private Handler handler = null;

    private Runnable retryRunnable = null;

    /**
     * Time of the previous back press on the home screen. The initial 0 makes the first press
     * count as far more than 5000 ms after the last.
     */
    private long lastBackPress = 0;

    private ImageView boostImage;

    /**
     * Order matches drawer positions 0 to 3 and the switch in setupDrawer.
     */
    private int[] menuLabels = new int[]{R.string.icon_more_apps, R.string.icon_settings,
            R.string.icon_share, R.string.icon_rate};
    private String[] navTitles;
    private ActionBarDrawerToggle drawerToggle;

    private DrawerAdapter drawerAdapter;

    private BassFragment homeFragment = null;
    private SettingsFragment settingsFragment = null;
    private AdsFragment moreAppsFragment = null;
    /**
     * True while the home fragment is shown. Back and the toolbar button use it to return home
     * before doing anything else.
     */
    private boolean atHome = true;
    Toolbar toolbar = null;
    private SharedPreferences prefs;

    private AppItem[] moreApps;

    private AdManager ads = null;

    /**
     * If no activity handles the market link, the exception is swallowed and nothing happens.
     */
    private void openMarketPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void shareApp() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Hey check out this cool app: \nhttps://play.google.com/store/apps/details?id=" + getPackageName();
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "New cool app");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * nav_drawer_items must have at least four entries, one for each label.
     */
    private void setupDrawer() {
        DrawerItem[] drawerItem = new DrawerItem[4];
        navTitles = getResources().getStringArray(R.array.nav_drawer_items);

        for (int i = 0; i < 4; i++) {
            drawerItem[i] = new DrawerItem(menuLabels[i], navTitles[i]);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.menu));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);

        drawerAdapter = new DrawerAdapter(this, drawerItem);
        drawerList.setAdapter(drawerAdapter);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                // Reports a slide offset of 0 right after opening, so the toggle draws its
                // indicator in the closed position.
                super.onDrawerSlide(view, 0);
                MainActivity.this.supportInvalidateOptionsMenu();
                syncState();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                MainActivity.this.supportInvalidateOptionsMenu();
                syncState();
            }
        };

        // Posted so that syncState runs after layout, when the drawer's open state is settled.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        drawerLayout.setDrawerListener(drawerToggle);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Fragment f = null;
                String title = null;
                // Positions 0 and 1 swap in a fragment; 2 and 3 start external intents and leave
                // the current screen unchanged.
                switch (position) {
                    case 0:
                        f = moreAppsFragment;
                        title = "More Apps";
                        break;
                    case 1:
                        f = settingsFragment;
                        title = "Settings";
                        break;
                    case 2:
                        shareApp();
                        break;
                    case 3:
                        openMarketPage();
                        break;
                    default:
                        // Positions 4 and above map to index position - 4, so position 5 opens
                        // moreApps[1]; a null array or entry is ignored.
                        if ((moreApps != null) && (moreApps[position - 4] != null))
                            moreApps[position - 4].onClick();
                        break;
                }
                // Only fragment choices hide the drawer indicator and clear atHome, so back or the
                // toolbar button later restores home.
                if (f != null) {
                    drawerToggle.setDrawerIndicatorEnabled(false);

                    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, f);
                    transaction.commit();

                    drawerList.setItemChecked(position, true);
                    toolbar.setTitle(title);
                    atHome = false;
                }
                drawerLayout.closeDrawers();
            }
        });
    }

    protected Boolean checkHeadset() {
        // The hint is shown once; afterwards playback starts without a headset
        headsetChecked = true;
        // Without a wired headset, shows the hint and returns false, so that click does not start
        // playback.
        if (audioManager.isWiredHeadsetOn() == false) {
            gotItDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Posts an ongoing notification while both boosted and notificationIcon are true, each
     * defaulting to true when unset, and otherwise cancels it. Posting and cancelling use the same
     * id, so turning either setting off removes the posted notification.
     */
    public void showBoostNotification() {
        Intent in = new Intent(this, TOSActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(this, 0, in, 0);

        if (prefs.getBoolean("boosted", true) && prefs.getBoolean("notificationIcon", true)) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setAutoCancel(false);
            mBuilder.setContentTitle("Bass Booster");
            mBuilder.setContentText("enabled");
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setOngoing(true);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentIntent(pIntent);

            // From Android O a notification needs a channel. Creating one with an existing id does
            // not duplicate it, so this runs on every call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = getApplicationContext().getPackageName() + "-channel";
                String CHANNEL_NAME = getApplicationContext().getPackageName();
                Log.v("Notification", "ORED in");
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
                mBuilder.setChannelId(CHANNEL_ID);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.status_bar_icon);
                mBuilder.setColor(getResources().getColor(R.color.primary));
            } else
                mBuilder.setSmallIcon(R.drawable.ic_launcher);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(710927, mBuilder.build());
        } else {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(710927);
        }
    }

    public void scheduleReminder() {
        Intent intentReminder = new Intent(this, ReminderService.class);
        // A one-shot wakeup alarm for the current time starts ReminderService almost at once, and
        // the service then schedules its own follow-ups. The PendingIntent matches the one
        // ReminderService uses (same component, request code 0), so setting this alarm replaces
        // any alarm the service had pending.
        PendingIntent pendingIntentRem = PendingIntent.getService(this, 0, intentReminder, 0);
        Calendar calendarReminder = Calendar.getInstance();
        calendarReminder.setTimeInMillis(System.currentTimeMillis());
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendarReminder.getTimeInMillis(), pendingIntentRem);
    }

    public AdManager getAds() {
        return this.ads;
    }

    /**
     * Removes any earlier retry, then tries after 100 ms and every 500 ms after each failure.
     * retries is reset on the line after posting, which still happens before the first run because
     * the post is delayed. The check 50 > retries++ passes for retries 0 to 49, so at most 51
     * attempts are made over about 25.1 s (100 + 50 × 500 ms).
     */
    public void startRetry() {
        if (handler != null)
            handler.removeCallbacks(retryRunnable);
        handler = new Handler();
        handler.postDelayed(retryRunnable = new Runnable() {
            @Override
            public void run() {
                if (ads.showNextApp(true) == false) {
                    if (50 > retries++) {
                        handler.postDelayed(retryRunnable, 500);
                    }
                }
            }
        }, 100);
        retries = 0;
    }

    @Override
    public void setTitles(String title, String subtitle) {
        toolbar.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // A pending promo poll is cancelled on every back press.
        if (handler != null)
            handler.removeCallbacks(retryRunnable);

        if (!atHome) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, homeFragment);
            transaction.commit();
            toolbar.setTitle(getResources().getString(R.string.menu));
            drawerToggle.setDrawerIndicatorEnabled(true);
            atHome = true;
        } else {
            // With doubleClick on, a press more than 5000 ms after the previous one only shows a
            // toast, and a second press within 5000 ms exits. For example, presses 3000 ms apart
            // exit, while presses 6000 ms apart each only toast. With doubleClick off, every press
            // exits.
            long pass = System.currentTimeMillis() - lastBackPress;
            if (prefs.getBoolean("doubleClick", false) && pass >= 5000) {
                Toast.makeText(this, "Press back button twice to exit Bass Booster.", Toast.LENGTH_SHORT).show();
            } else
                super.onBackPressed();
            lastBackPress = System.currentTimeMillis();
        }
    }

    public void onBoostButtonClick(View v) {
        // Pausing may lead to a rating prompt; starting playback also starts the promo poll
        // through startRetry.
        vibrator.vibrate(50);
        if (player.isPlaying()) {
            player.pause();
            ImageView boostImage = ((ImageView) v);
            boostImage.setImageResource(R.drawable.play);
            RateDialog.shouldShowRate(this);
        } else {
            if (headsetChecked || checkHeadset()) {
                player.start();
                ImageView boostImage = ((ImageView) v);
                boostImage.setImageResource(R.drawable.pause);
                startRetry();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the window is fullscreen from its first layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Built before the layout is set, with the decor view as its root, so the splash can be
        // shown at once.
        ads = new AdManager(this, (ViewGroup) this.getWindow().getDecorView(), true);

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        setContentView(R.layout.activity_main);

        gotItDialog = new Dialog(this, R.style.CustomAlertDialog);
        gotItDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gotItDialog.setContentView(R.layout.popup_dialog);

        TextView commentTextView = (TextView) gotItDialog.findViewById(R.id.textView1);
        commentTextView.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));

        TextView gotItButton = (TextView) gotItDialog.findViewById(R.id.gotItButton);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotItDialog.dismiss();
            }
        });

        homeFragment = new BassFragment();
        settingsFragment = new SettingsFragment();
        moreAppsFragment = new AdsFragment();

        setupDrawer();

        // Adds the first fragment only on a fresh start, because after recreation the fragment
        // manager restores it. The instance added here is a new BassFragment, not homeFragment;
        // back or the toolbar button later swaps in homeFragment.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, new BassFragment());
            transaction.commit();
        }
        // Posts the 10-second fallback that closes the splash the AdManager constructor may have
        // shown.
        ads.scheduleSplashTimeout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Off the home screen, the toolbar button returns home instead of toggling the drawer.
        if (!atHome) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, homeFragment);
            transaction.commit();
            toolbar.setTitle(getResources().getString(R.string.menu));
            drawerToggle.setDrawerIndicatorEnabled(true);
            atHome = true;
            return true;
        }
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Cancels the poll, releases the player and resets the button icon, so the next onResume
        // starts in a paused state with a fresh player.
        if (handler != null)
            handler.removeCallbacks(retryRunnable);
        player.stop();
        player.release();

        boostImage = ((ImageView) findViewById(R.id.boostImageView));

        if (boostImage != null)
            boostImage.setImageResource(R.drawable.play);

        super.onPause();
        // Cancels the splash fallback so it cannot fire while the activity is paused.
        ads.cancelSplashTimeout();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();

        ads.onAppStart();
        showBoostNotification();

        //Writing back to storage the date of last start
        long currentDate = System.currentTimeMillis();

        // ReminderService compares this launch time against its five-day threshold.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("date_lastLaunch", currentDate);
        editor.commit();
        scheduleReminder();
    }

    @Override
    protected void onResume() {
        // A new player is needed on every resume because onPause released the old one. If opening
        // or preparing the asset fails, the error is only printed and the unprepared player stays
        // assigned.
        player = new MediaPlayer();
        try {
            AssetFileDescriptor descriptor = getAssets().openFd("2010_remix.mp3");
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            player.prepare();
            player.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
        ads.onAppResume();
    }
}
