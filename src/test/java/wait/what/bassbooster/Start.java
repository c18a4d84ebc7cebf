/*
 * Runs the app as a program rather than checking it. The single Robolectric test starts the promo
 * server and launches the launcher activity, then alternates between letting time pass and
 * applying the taps from -Dtaps. Between taps, run() follows every activity the app starts within
 * its own package and prints the rest. top() picks the window on top, either the latest showing
 * dialog or the current activity, and that window is printed and drawn to a PNG. NATIVE graphics
 * mode is what makes the drawing produce real pixels.
 */
package wait.what.bassbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import promo.PromoServer;

/**
 * The app's start (the README's start command), not a test: Robolectric plays Android's part. It
 * starts the promo server stand-in and points the JVM's HTTP proxy at it, launches the manifest's
 * launcher activity, starts each activity that the app starts, taps what -Dtaps names (view id
 * names, or list:position for a list row, comma-separated) as a user would, then prints the texts
 * of the window and of the dialog on top and saves a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The activity now in front, which run() replaces each time the app starts one of its own
     * activities.
     */
    private Activity activity;

    @Test
    public void start() throws Exception {
        PromoServer server = Launch.promoServer(new File("stubs/promo"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        activity = Launch.launcher();
        run();
        // An empty property gives one empty entry, which the next check skips.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty())
                continue;
            System.out.println("tap " + tap);
            String[] parts = tap.split(":");
            // Finds the id by its resource name at run time, so a name missing from the app's
            // resources gives id 0 and no view.
            View view = top().findViewById(activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName()));
            // For list:3, parts is [list, 3], so row 3 of the list is clicked. The view passed is
            // the list itself and the id is 0.
            if (parts.length > 1)
                ((ListView) view).performItemClick(view, Integer.parseInt(parts[1]), 0);
            else
                view.performClick();
            run();
        }
        print(activity.getWindow().getDecorView());
        View top = top();
        if (top != activity.getWindow().getDecorView()) {
            System.out.println("--- dialog on top ---");
            print(top);
        }
        // The bitmap takes the top window's laid-out size, and creating it needs both sizes above
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }

    /** Lets the app run for a few seconds of its time, starting the activities that it starts. */
    private void run() throws Exception {
        // Thirty rounds of 100 ms real sleep plus 500 ms of looper time give background work wall
        // time and the app 15 s of clock time.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only intents naming a component in this package are started, while store links,
            // choosers and others are just printed.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName()))
                activity = Launch.start(next);
            else if (next != null)
                System.out.println("started: " + next);
        }
    }

    private View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static void print(View view) {
        // Hidden views are skipped entirely, children included.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
