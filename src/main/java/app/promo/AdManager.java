/*
 * With ads enabled, shows a full-screen splash dialog, requests an interstitial, and closes the
 * splash about one second after the ad loads or as soon as loading fails. It also creates an
 * AppListLoader that fetches promoted apps in the background. Cursor-style helpers walk that list,
 * skip packages already installed, and show the chosen entry in an AppOfTheDayDialog. The
 * activity, splash dialog, interstitial, timer and handler are static, so the most recently built
 * instance owns them. The host calls scheduleSplashTimeout after construction and
 * cancelSplashTimeout when pausing.
 */
package app.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.AppTracker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import wait.what.bassbooster.R;

public class AdManager {

    /**
     * Static, so every instance and the static loadInterstitial share the activity given to the
     * latest constructor.
     */
    private static Activity activity;
    private ViewGroup rootView;

    public static Dialog splashDialog;
    public static Handler handler;
    public static Runnable hideRunnable;

    private AppListLoader appList = null;

    private AppSource[] sources;

    public static InterstitialAd interstitial;
    private static Timer timer;

    /**
     * Stays false unless the constructor got enableAds; scheduleSplashTimeout checks it so no
     * timeout is posted when no splash was built.
     */
    private boolean adsEnabled = false;

    /**
     * These three lifecycle hooks have empty bodies, so calling them has no effect.
     */
    public void onAppStart() {
    }

    public void onAppResume() {
    }

    public void onMainScreenReady() {
    }

    /**
     * The listener is attached before loadInterstitial so that any load result reaches it. With
     * enableAds false, splashDialog and interstitial keep whatever an earlier instance left in the
     * static fields, or null.
     */
    public AdManager(Activity activity, ViewGroup rootView, boolean enableAds) {
        AdManager.activity = activity;
        this.rootView = rootView;

        adsEnabled = enableAds;

        if (enableAds) {
            interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            splashDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            splashDialog.setContentView(R.layout.splash);
            splashDialog.setCancelable(false);

            // The splash is shown only with a connected network; offline, the ad request is still
            // sent but nothing covers the screen.
            if (isNetworkAvailable()) {
                splashDialog.show();
            }

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.v("TAG", "onAdLoaded");

                    // The ad is shown as soon as it loads, and the splash behind it is dismissed
                    // by the timer 1000 ms later.
                    interstitial.show();

                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (splashDialog != null && splashDialog.isShowing()) {
                                splashDialog.dismiss();
                            }
                            // Cancelling the timer after its single run lets its thread end.
                            timer.cancel();
                        }
                    }, 1000);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.v("TAG", "onAdFailedToLoad");

                    // On failure the splash goes at once instead of waiting for the 10-second
                    // fallback in scheduleSplashTimeout.
                    if (splashDialog != null && splashDialog.isShowing()) {
                        splashDialog.dismiss();
                    }
                }

                @Override
                public void onAdOpened() {
                    Log.v("TAG", "onAdOpened");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.v("TAG", "onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    Log.v("TAG", "onAdClosed");
                }
            });

            loadInterstitial();
        }

        // Built whether or not ads are enabled. Its constructor starts the network fetch, so
        // nextApp returns null until that fetch has parsed the list.
        appList = new AppListLoader(activity, 10);

        // Only sources[0] is ever read by the helpers below.
        sources = new AppSource[]{appList};

        new AppTracker(activity, "YOUR_APP_ID");
    }

    /**
     * Returns true for any non-null item, even when the image still has to be downloaded and the
     * dialog appears later or not at all.
     */
    private boolean showApp(final AppItem item) {
        if (item != null) {
            if (item.getBitmap() != null)
                AppOfTheDayDialog.show(activity, item, item.getBitmap());
            else
                loadBitmapAndShow(item);
            return true;
        }
        return false;
    }

    /**
     * The download runs on a new thread because network I/O is not allowed on the UI thread; the
     * dialog is then posted back to the UI thread. If the download yields null, nothing is shown.
     */
    private void loadBitmapAndShow(final AppItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = downloadBitmap(item.getImageUrl());
                if (bitmap != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception while showing is swallowed, so a failure leaves no
                            // dialog and no error.
                            try {
                                AppOfTheDayDialog.show(activity, item, bitmap);
                            } catch (Exception e) {
                            }
                        }
                    });
            }
        }).start();
    }

    /**
     * Returns null on any failure, including a malformed URL or a stream BitmapFactory cannot
     * decode; errors are only printed.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false, as does one that exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private static void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    /**
     * The NameNotFoundException thrown by getPackageInfo is what signals "not installed".
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = activity.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Drains the source until nextApp returns null. With AppListLoader that null also rewinds its
     * cursor to 0, so a later call starts again from the first app.
     */
    public ArrayList<AppItem> getAllApps() {
        ArrayList<AppItem> res = new ArrayList<AppItem>();
        while (true) {
            AppItem app = sources[0].nextApp();
            if (app == null)
                return res;
            else
                res.add(app);
        }
    }

    /**
     * Skips installed packages until one is not installed or the list ends. At the end the source
     * has rewound, and one more nextApp call returns the first entry whether or not it is
     * installed. Example with [A installed, B installed]: A and B are skipped, the third call
     * returns null and rewinds, and the fourth returns A.
     */
    public AppItem nextUninstalledApp() {
        AppItem app = null;
        do {
            app = sources[0].nextApp();
            if (app == null) {
                break;
            } else {
                if (!isPackageInstalled(app.getPackageName())) {
                    break;
                }
            }
        } while (true);

        if (app == null) {
            app = sources[0].nextApp();
		}
        return app;
    }

    public AppItem nextNotInstalledApp() {
        // Skips installed apps and returns the first one that is not installed, or null at the end
        do {
            // Reaching the end here also rewinds AppListLoader, so the next call of any helper
            // starts from the first app.
            AppItem app = sources[0].nextApp();
            if (app == null)
                return null;
            if (!isPackageInstalled(app.getPackageName()))
                return app;
        } while (true);
    }

    /**
     * Posts a dismissal of the splash after 10000 ms as a fallback when no ad callback has closed
     * it. It is skipped in exactly the cases where the constructor never showed the splash.
     */
    public void scheduleSplashTimeout() {
        if (!isNetworkAvailable() || !adsEnabled)
            return;
        // The handler and runnable are static, so cancelSplashTimeout on any instance removes the
        // latest one.
        handler = new Handler();
        handler.postDelayed(hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (splashDialog != null && splashDialog.isShowing()) {
                    splashDialog.dismiss();
                }
            }
        }, 10000);
    }

    /**
     * Does nothing if no timeout has been scheduled yet.
     */
    public void cancelSplashTimeout() {
        if (handler != null)
            handler.removeCallbacks(hideRunnable);
    }

    /**
     * With notInstalled true, falls back to nextUninstalledApp when no uninstalled app remains,
     * and that fallback may return an installed app after the rewind. Returns false only when the
     * list is not loaded yet or has no entries.
     */
    public boolean showNextApp(boolean notInstalled) {
        AppItem item = notInstalled ? nextNotInstalledApp() : nextUninstalledApp();
        if (item == null) {
            if (notInstalled)
                item = nextUninstalledApp();
            if (item == null)
                return false;
        }
        return showApp(item);
    }
}
