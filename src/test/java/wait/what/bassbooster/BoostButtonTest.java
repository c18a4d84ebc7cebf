/*
 * Checks the boost button and the rate prompt under Robolectric. A create listener collects every
 * MediaPlayer, so the test can ask the newest one whether it plays. Dialogs are followed through
 * ShadowDialog.getLatestDialog, and assertSame against an earlier dialog proves that no new one
 * opened. The prompt's once-a-day rule is driven by moving the stored first-launch time back one
 * day.
 */
package wait.what.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BoostButtonTest {

    /**
     * Returns the resource id that the drawable was created from, so the play and pause icons can
     * be compared by id.
     */
    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void hintOnceThenPlayAndPauseWithRatePrompt() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity main = Launch.mainScreen();
        ImageView boost = (ImageView) main.findViewById(R.id.boostImageView);

        // Without headphones, the first tap vibrates for 50 ms and shows the headphones hint
        // instead of playing.
        boost.performClick();
        assertEquals(50, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) hint.findViewById(R.id.textView1)).getText().toString().contains("headphones"));
        assertFalse(players.get(players.size() - 1).isPlaying());
        hint.findViewById(R.id.gotItButton).performClick();
        assertFalse(hint.isShowing());

        // Once the hint is dismissed, the next tap plays, switches the icon to pause and opens no
        // new hint.
        boost.performClick();
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertEquals(R.drawable.pause, imageOf(boost));
        assertSame(hint, ShadowDialog.getLatestDialog());

        boost.performClick();
        assertFalse(players.get(players.size() - 1).isPlaying());
        assertEquals(R.drawable.play, imageOf(boost));
        // Pausing brings up the rate prompt, which is recognised by its i_love_it button.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it) != null);
    }

    @Test
    public void wiredHeadsetPlaysAtOnce() throws Exception {
        MainActivity main = Launch.mainScreen();
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // Remembered so the check below can prove that the tap opened no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        ImageView boost = (ImageView) main.findViewById(R.id.boostImageView);
        boost.performClick();
        assertEquals(R.drawable.pause, imageOf(boost));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    private static void aDayPasses(Context context) {
        SharedPreferences rate = context.getSharedPreferences("VolumeBooster", 0);
        // Subtracts 86,400,000 ms, one day, from the stored first-launch time instead of waiting.
        // The default of 0 applies when no time is stored yet.
        rate.edit().putLong("date_firstlaunch", rate.getLong("date_firstlaunch", 0) - 86_400_000L).commit();
    }

    @Test
    public void ratePromptOnceADayUntilRated() throws Exception {
        MainActivity main = Launch.mainScreen();
        // Here false comes with a newly shown prompt and true with none, as the later assertSame
        // checks confirm.
        assertFalse(RateDialog.shouldShowRate(main));
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.maybe_later).performClick();
        assertFalse(prompt.isShowing());
        // Maybe later keeps the prompt away for the rest of that day.
        assertTrue(RateDialog.shouldShowRate(main));
        assertSame(prompt, ShadowDialog.getLatestDialog());

        aDayPasses(main);
        assertFalse(RateDialog.shouldShowRate(main));
        prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.another_cool_app_btn).performClick();
        // The other-app button opens a store search but leaves the prompt up.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://search"));
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.i_love_it).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://details"));
        assertFalse(prompt.isShowing());

        aDayPasses(main);
        // After rating, no prompt appears even a day later.
        assertTrue(RateDialog.shouldShowRate(main));
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateWithoutAStoreAppStillStopsThePrompt() throws Exception {
        MainActivity main = Launch.mainScreen();
        // checkActivities(true) makes starting an activity with no handler throw, as on a device
        // without a store app. Rating must still close the prompt and stop later prompts.
        shadowOf(main.getApplication()).checkActivities(true);
        assertFalse(RateDialog.shouldShowRate(main));
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.another_cool_app_btn).performClick();
        prompt.findViewById(R.id.i_love_it).performClick();
        assertFalse(prompt.isShowing());
        aDayPasses(main);
        assertTrue(RateDialog.shouldShowRate(main));
    }
}
