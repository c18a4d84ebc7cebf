/*
 * Runs the promo code end to end under Robolectric. Each test starts a local promo server on a
 * folder of listing files and launches the main screen with the JVM HTTP proxy aimed at that
 * server. It then waits until the ad manager holds the expected number of apps before checking the
 * parsed list, the dropping of malformed lines, the app-of-the-day dialog and the More Apps list.
 * The @After step clears the proxy properties and stops the server, so later tests inherit no
 * proxy.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import promo.PromoServer;
import wait.what.bassbooster.Launch;
import wait.what.bassbooster.MainActivity;
import wait.what.bassbooster.R;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    /**
     * Set by start and stopped in stop, so every test must call start before it ends.
     */
    private PromoServer server;

    /** Starts the promo server stand-in on the given folder and the app pointed at it. */
    private MainActivity start(File folder, int apps) throws Exception {
        server = Launch.promoServer(folder);
        MainActivity main = Launch.mainScreen();
        // Gives the loader up to 200 × 50 ms = 10 s to reach the wanted count. On timeout it
        // returns anyway, and the asserts below report the shortfall.
        for (int i = 0; i < 200 && main.getAds().getAllApps().size() < apps; i++)
            Thread.sleep(50);
        return main;
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void loaderFetchesParsesAndWalksTheList() throws Exception {
        AdManager ads = start(new File("stubs/promo"), 5).getAds();
        ArrayList<AppItem> apps = ads.getAllApps();
        assertEquals(5, apps.size());
        assertEquals("Equalizer Pro", apps.get(1).getTitle());
        assertEquals("com.example.equalizer", apps.get(1).getPackageName());
        assertEquals("Music & Audio", apps.get(1).getCategory());
        assertEquals("Ten bands, presets and a loudness boost.", apps.get(1).getDescription());
        assertTrue(apps.get(1).getImageUrl().endsWith("get_app_image.php?name=equalizer.png"));
        assertNotNull(apps.get(1).getBitmap());
        // Entries 0 and 3 are separate list entries with the same package name, so equality by
        // package name makes them equal.
        assertEquals(apps.get(0), apps.get(3));
        assertEquals("com.example.drumpad", ads.nextUninstalledApp().getPackageName());
        assertEquals("com.example.equalizer", ads.nextNotInstalledApp().getPackageName());
    }

    @Test
    public void malformedEntryIsLeftOutAndEveryWalkIsWhole() throws Exception {
        File folder = Files.createTempDirectory("promo").toFile();
        // The good lines carry five @-separated fields and the middle one only two, and just two
        // apps are expected back.
        Files.write(new File(folder, "apps.txt").toPath(), List.of("a.b@A@a.png@Tools@One.", "broken@entry", "c.d@C@c.png@Tools@Two."));
        AdManager ads = start(folder, 2).getAds();
        assertEquals(2, ads.getAllApps().size());
        // A second call must give the same count, so each call walks the whole list from start to
        // end.
        assertEquals(2, ads.getAllApps().size());
    }

    @Test
    public void appOfTheDaySkipsInstalledAppsAndOpensTheStore() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.drumpad";
        // Marks drumpad as installed before launch, so the dialog has to skip past it to Equalizer
        // Pro.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        MainActivity main = start(new File("stubs/promo"), 5);
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);

        // With a wired headset on, the boost tap shows no headphone hint, which leaves the promo
        // dialog as the latest one after 200 ms of looper time.
        main.findViewById(R.id.boostImageView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertEquals("Equalizer Pro", text(root, R.id.appTextView));
        assertEquals("Music & Audio", text(root, R.id.categoryTextView));
        assertEquals("Ten bands, presets and a loudness boost.", text(root, R.id.descriptionTextView));
        assertNotNull(((ImageView) root.findViewById(R.id.appImageView)).getDrawable());
        root.findViewById(R.id.downloadBtn).performClick();
        // Tapping download opens the store page of the shown app and closes the dialog.
        assertEquals("market://details?id=com.example.equalizer", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        // The call reports true and shows the next app of the walk, Flashlight.
        assertTrue(main.getAds().showNextApp(true));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Flashlight", text(dialog.getWindow().getDecorView(), R.id.appTextView));
        dialog.findViewById(R.id.cancelBtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreAppsListsEachAppOnceAndOpensItsStorePage() throws Exception {
        MainActivity main = start(new File("stubs/promo"), 5);
        Launch.tapDrawer(main, 0);
        ListView list = (ListView) main.findViewById(R.id.appsListView);
        // Five apps are loaded but there are four rows, because the duplicate pair counts once.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Weather Now", text(row, R.id.appTitle));
        assertEquals("Weather", text(row, R.id.appCategory));
        assertNotNull(((ImageView) row.findViewById(R.id.appLogo)).getDrawable());
        // The row's appsLayout view carries the click that opens the store.
        row.findViewById(R.id.appsLayout).performClick();
        assertEquals("market://details?id=com.example.weather", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
