/*
 * Gates entry to the app on accepting a privacy policy. onCreate opens the "BassBooster"
 * preferences and calls showPrivacyPolicy. If "TOSAccepted" is already true, it goes straight to
 * MainActivity. Otherwise it shows a full-screen dialog with the policy text. Accepting stores the
 * flag and starts MainActivity. Declining, cancelling or pressing back only finishes this
 * activity, so the flag stays false and the dialog appears again on the next launch.
 */
package wait.what.bassbooster;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TOSActivity extends AppCompatActivity {
    /**
     * Name of the preferences file that holds the acceptance flag.
     */
    public static String prefsName = "BassBooster";

    public void showPrivacyPolicy(Context context, final SharedPreferences prefs) {
        // The editor is created up front because the accept handler captures it.
        final SharedPreferences.Editor editor = prefs.edit();

        // When already accepted, the dialog is skipped; finish removes this activity, so back from
        // MainActivity does not return here.
        if (prefs.getBoolean("TOSAccepted", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.privacy_policy, null);
        TextView ppText = (TextView) view.findViewById(R.id.ppText);
        // The policy string is HTML, and LinkMovementMethod makes its links tappable.
        ppText.setText(Html.fromHtml(getString(R.string.pp_text)));
        ppText.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        TextView textPP = (TextView) dialog.findViewById(R.id.ppText);
        textPP.setText(Html.fromHtml(getString(R.string.pp_text)));

        Button buttonAccepted = (Button) dialog.findViewById(R.id.acceptButton);
        buttonAccepted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("TOSAccepted", true);
                    // commit stores the flag synchronously before MainActivity is started.
                    editor.commit();
                    editor.apply();
                }
                dialog.dismiss();
                startActivity(new Intent(TOSActivity.this, MainActivity.class));
                finish();
            }
        });

        Button buttonDecline = (Button) dialog.findViewById(R.id.declineButton);
        buttonDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        // Cancelling the dialog, for example with back while it shows, finishes the activity just
        // as decline does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back leaves this activity without opening MainActivity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The acceptance flag lives in the "BassBooster" preferences file, opened in private mode.
        showPrivacyPolicy(this, getSharedPreferences(prefsName, MODE_PRIVATE));
    }   
}
