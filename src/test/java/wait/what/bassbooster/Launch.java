/*
 * Gives the tests one way to reach the app. launcher() starts the manifest's launcher activity.
 * mainScreen() first saves TOSAccepted, then follows the intent the launcher starts into
 * MainActivity. tapDrawer clicks a drawer row. Each step idles the main looper afterwards, so
 * posted work has run before a test asserts.
 */
package wait.what.bassbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import promo.PromoServer;

/** Starts the app as Android would: the manifest's launcher, then the screen it opens. */
public class Launch {

    public static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE, on the same file the app names as
        // MainActivity.PREFS_NAME.
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0);
    }

    /** Starts the promo server stand-in on a folder and points the JVM's HTTP proxy at it. */
    public static PromoServer promoServer(File folder) throws IOException {
        PromoServer server = new PromoServer(folder);
        // Plain HTTP requests in this JVM then go through the server's port on the loopback
        // address, so they reach it whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public static Activity launcher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activity that an intent names, as Android does when the app starts one. */
    public static Activity start(Intent intent) throws Exception {
        // setup() runs create, start, resume and the rest of the visible lifecycle before the
        // activity is returned.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Taps a row of the main screen's drawer. */
    public static void tapDrawer(MainActivity main, int position) {
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, position, position);
        // Item click handlers can post work, so the looper is idled afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen, reached through the launcher with the policy accepted. */
    public static MainActivity mainScreen() throws Exception {
        prefs().edit().putBoolean("TOSAccepted", true).commit();
        // Reads the intent the launcher activity started, which is expected to name MainActivity
        // once TOSAccepted is saved above.
        Intent next = shadowOf(launcher()).getNextStartedActivity();
        // The host's part: Robolectric's media player plays any track it is told about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The provider is set before the activity starts, so the player it creates on startup can
        // prepare.
        MainActivity main = (MainActivity) start(next);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
