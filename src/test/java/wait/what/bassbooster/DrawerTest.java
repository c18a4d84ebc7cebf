/*
 * Checks the navigation drawer under Robolectric. Each of its four rows opens the matching screen
 * or starts a share chooser or a store intent. Both the back press and the toolbar home item
 * return to the Bass Booster screen, and drawer icons use a font asset. On the home screen, back
 * exits at once, or only on the second press when the double-back setting is saved.
 */
package wait.what.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static void assertScreen(MainActivity main, Class<?> screen, String title) {
        // A screen is identified by the fragment in content_frame together with the toolbar title.
        assertTrue(screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        assertEquals(title, ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void drawerItemsOpenScreensAndActions() throws Exception {
        MainActivity main = Launch.mainScreen();

        Launch.tapDrawer(main, 0);
        assertScreen(main, AdsFragment.class, "More Apps");
        main.onBackPressed();
        // Idling the main looper lets the pending fragment transaction finish before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertScreen(main, BassFragment.class, "Bass Booster");

        Launch.tapDrawer(main, 1);
        assertScreen(main, SettingsFragment.class, "Settings");
        // The toolbar's home item, android.R.id.home, goes back just like the back key.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        assertScreen(main, BassFragment.class, "Bass Booster");

        Launch.tapDrawer(main, 2);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the app's own store details link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=wait.what.bassbooster"));

        Launch.tapDrawer(main, 3);
        assertEquals("market://details?id=wait.what.bassbooster", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void drawerIconsUseTheFontAssetTheirAttributeNames() throws Exception {
        MainActivity main = Launch.mainScreen();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        TextView icon = (TextView) drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.drwIcon);
        assertTrue(icon instanceof TypefacedTextView);
        // The gear glyph must come from the asset fonts/DejaVuSans.ttf, read back through
        // Robolectric's legacy typeface shadow.
        assertEquals("⚙", icon.getText().toString());
        Typeface typeface = icon.getTypeface();
        assertEquals("fonts/DejaVuSans.ttf", ((ShadowLegacyTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName());
    }

    @Test
    public void backAtHomeExitsOnSecondPressWhenDoubleBackIsOn() throws Exception {
        MainActivity main = Launch.mainScreen();
        main.onBackPressed();
        assertTrue(main.isFinishing());

        Launch.prefs().edit().putBoolean("doubleClick", true).commit();
        // Launched again after saving, so the new setting is in place when the screen starts.
        main = Launch.mainScreen();
        main.onBackPressed();
        // The first press only shows the toast, and the activity keeps running until the second
        // press.
        assertEquals("Press back button twice to exit Bass Booster.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
