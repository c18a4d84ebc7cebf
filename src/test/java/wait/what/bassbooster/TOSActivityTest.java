/*
 * Robolectric tests of the consent gate activity returned by Launch.launcher(): unless the
 * TOSAccepted preference is already true, it must show a privacy-policy dialog. Only the accept
 * button stores that flag and starts MainActivity; decline, cancel and back just finish the gate.
 * Each test finds the dialog through ShadowDialog's latest-dialog record and the started intent
 * through the activity's shadow.
 */
package wait.what.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TOSActivityTest {

    @Test
    public void acceptStoresConsentAndOpensMainScreen() throws Exception {
        Activity gate = Launch.launcher();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        assertTrue(((TextView) policy.findViewById(R.id.ppText)).getText().toString().contains("Privacy policy"));

        policy.findViewById(R.id.acceptButton).performClick();

        assertTrue(Launch.prefs().getBoolean("TOSAccepted", false));
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void declineBackAndCancelCloseWithoutConsent() throws Exception {
        Activity gate = Launch.launcher();
        ShadowDialog.getLatestDialog().findViewById(R.id.declineButton).performClick();
        assertTrue(gate.isFinishing());

        gate = Launch.launcher();
        ShadowDialog.getLatestDialog().cancel();
        // Dialog.cancel() delivers its cancel callback as a main-looper message, so the looper is
        // run before checking that the gate finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.isFinishing());

        gate = Launch.launcher();
        gate.onBackPressed();
        assertTrue(gate.isFinishing());

        // Only the last gate's shadow is checked for a started activity, while the preference
        // check covers all three exits.
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(Launch.prefs().contains("TOSAccepted"));
    }

    @Test
    public void acceptedPolicyGoesStraightToMainScreen() throws Exception {
        Launch.prefs().edit().putBoolean("TOSAccepted", true).commit();
        // Clears the dialog record so that a dialog from an earlier launch cannot defeat the null
        // check below.
        ShadowDialog.reset();

        Activity gate = Launch.launcher();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }
}
