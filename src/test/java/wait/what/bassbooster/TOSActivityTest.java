package wait.what.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TOSActivityTest {

    /** Starts the manifest's launcher activity, as the launcher would. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BassBooster", 0);
    }

    @Test
    public void acceptStoresConsentAndOpensMainScreen() throws Exception {
        Activity gate = launch();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        assertTrue(((TextView) policy.findViewById(R.id.ppText)).getText().toString().contains("Privacy policy"));

        policy.findViewById(R.id.acceptButton).performClick();

        assertTrue(prefs().getBoolean("TOSAccepted", false));
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void declineBackAndCancelCloseWithoutConsent() throws Exception {
        Activity gate = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.declineButton).performClick();
        assertTrue(gate.isFinishing());

        gate = launch();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.isFinishing());

        gate = launch();
        gate.onBackPressed();
        assertTrue(gate.isFinishing());

        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(prefs().contains("TOSAccepted"));
    }

    @Test
    public void acceptedPolicyGoesStraightToMainScreen() throws Exception {
        prefs().edit().putBoolean("TOSAccepted", true).commit();
        ShadowDialog.reset();

        Activity gate = launch();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }
}
