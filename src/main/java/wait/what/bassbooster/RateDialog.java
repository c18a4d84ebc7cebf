/*
 * Decides when to ask for a store rating and shows that prompt. shouldShowRate counts launches.
 * Once a day has passed since the stored "date_firstlaunch" time, it shows the dialog, resets that
 * time to now and returns false; otherwise it returns true. After the rate button sets
 * "dontshowagain", it returns true at once without counting or showing. The dialog's three buttons
 * open a store page, dismiss it, or open a store search.
 */
package wait.what.bassbooster;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class RateDialog {
    public static Boolean shouldShowRate(Context context) {
        Boolean shouldShowRate = true;
        // State lives in a preferences file named "VolumeBooster", opened in private mode.
        SharedPreferences prefs = context.getSharedPreferences("VolumeBooster", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false) == true) {
            return shouldShowRate;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        editor.commit();

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        // Show at most once a day
        if (launch_count >= 1) {
            // 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in int before it is added to the
            // long.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (1 * 24 * 60 * 60 * 1000)) {
                // The editor is passed in so the rate button can store "dontshowagain" in the same
                // preferences file.
                showRateDialog(context, editor);
                shouldShowRate = false;
                // Storing the show time restarts the one-day wait, so the prompt appears at most
                // once per day.
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.commit();
            }
        }
        return shouldShowRate;
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context, R.style.CustomAlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        Button rateButton = (Button) dialog.findViewById(R.id.i_love_it);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.bassbooster"));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app opens store links; the choice is still recorded.
                }
                // The flag is stored whether or not a store app opened, so the prompt never
                // returns after this button.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        Button rateLater = (Button) dialog.findViewById(R.id.maybe_later);
        rateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button checkApp = (Button) dialog.findViewById(R.id.another_cool_app_btn);
        checkApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio"));
                // When no app can open the search link, the tap does nothing and the dialog stays
                // open.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }

            }
        });
        dialog.show();
    }
}
