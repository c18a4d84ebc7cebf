/*
 * Checks the home screen's bass and volume sliders under Robolectric. It covers restoring them
 * from saved preferences on launch, saving each change back, and updating the percent labels and
 * the enabled state. It also checks that the BassBoost effect is released when another screen
 * replaces the home fragment.
 */
package wait.what.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BassFragmentTest {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void bassSliderRestoresAppliesAndSavesStrength() throws Exception {
        MainActivity main = Launch.mainScreen();
        assertEquals("100%", text(main, R.id.bassProgressTextView));
        assertEquals("enabled", text(main, R.id.enabledValueTextView));

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing notifications first lets the count below show that a slider change posts a
        // notification again.
        notifications.cancelAll();
        ((SeekBar) main.findViewById(R.id.bassSliderSeekBar)).setProgress(467);
        // Progress 467 reads 46%, so the label truncates rather than rounds.
        assertEquals(467, Launch.prefs().getInt("bass", -1));
        assertEquals("46%", text(main, R.id.bassProgressTextView));
        assertEquals(1, shadowOf(notifications).size());

        ((SeekBar) main.findViewById(R.id.bassSliderSeekBar)).setProgress(0);
        // A zero setting counts as off, which matches savedZeroBassStartsDisabled, where a stored
        // 0 starts disabled.
        assertEquals("disabled", text(main, R.id.enabledValueTextView));
    }

    @Test
    public void leavingTheHomeScreenReleasesItsBassEffect() throws Exception {
        MainActivity main = Launch.mainScreen();
        // The field is found by its name through reflection, so renaming bassBoost in BassFragment
        // breaks this test.
        Field effect = BassFragment.class.getDeclaredField("bassBoost");
        effect.setAccessible(true);
        BassBoost bassBoost = (BassBoost) effect.get(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        // Drawer row 1 opens Settings, which replaces the home fragment and must release its
        // effect.
        Launch.tapDrawer(main, 1);
        // A released effect refuses further calls.
        assertThrows(IllegalStateException.class, bassBoost::getEnabled);
    }

    @Test
    public void savedZeroBassStartsDisabled() throws Exception {
        // commit rather than apply, so the value is stored before the screen reads it.
        Launch.prefs().edit().putInt("bass", 0).commit();
        MainActivity main = Launch.mainScreen();
        assertEquals("0%", text(main, R.id.bassProgressTextView));
        assertEquals("disabled", text(main, R.id.enabledValueTextView));
    }

    @Test
    public void volumeSliderRestoresAndSetsMusicStream() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Launch.prefs().edit().putInt("volume", max / 2).commit();
        MainActivity main = Launch.mainScreen();
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Mirrors the label's formula. With a max of 15, for instance, max / 2 is 7, and 7 / 15 *
        // 100 = 46.66 becomes 46%. The float cast keeps the division from truncating to 0.
        assertEquals((int) ((float) (max / 2) / max * 100) + "%", text(main, R.id.volumeProgressTextView));

        ((SeekBar) main.findViewById(R.id.volumeSliderSeekBar)).setProgress(max);
        // Moving the slider to max changes the stream volume and the saved value together.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(max, Launch.prefs().getInt("volume", -1));
        assertEquals("100%", text(main, R.id.volumeProgressTextView));
    }
}
