/*
 * Settings screen with three switches: double-click, app reminder and notification icon. Each
 * checkbox starts from a stored boolean in MainActivity's preferences and writes its new value
 * back on every change. Tapping its surrounding row also toggles it. Changing the reminder switch
 * calls MainActivity.scheduleReminder, and changing the icon switch calls showBoostNotification,
 * both after the new value is committed. The fragment also installs the toolbar and sends its
 * titles to the host through SettingsListener.
 */
package wait.what.bassbooster;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class SettingsFragment extends Fragment {
    private SettingsListener listener;
    private SharedPreferences prefs;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Casting at attach time makes a host without SettingsListener fail at once with a
            // ClassCastException.
            listener = (SettingsListener)activity;
        } catch (ClassCastException e){
            throw new ClassCastException(activity.toString() +
                    " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action bar is used here, so the host must already have a support action bar when the
        // fragment is created.
        super.onCreate(savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // prefs is opened once per view; the change listeners below read this field.
        prefs = getActivity().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);

        final CheckBox doubleClickCheckbox = (CheckBox) view.findViewById(R.id.doubleClickSwitch);
        // The defaults for missing keys differ: double-click starts off, while reminder and icon
        // start on.
        doubleClickCheckbox.setChecked(prefs.getBoolean("doubleClick", false));
        doubleClickCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor prefsEdit = prefs.edit();
				prefsEdit.putBoolean("doubleClick", isChecked);
				prefsEdit.commit();
			}
		});

        RelativeLayout doubleClickLayout = (RelativeLayout) view.findViewById(R.id.doubleClickLayout);
        doubleClickLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Flipping the checkbox fires its change listener, so the row never writes
				// preferences itself.
				doubleClickCheckbox.setChecked(!doubleClickCheckbox.isChecked());
			}
		});
        
        final CheckBox appReminderCheckbox = (CheckBox) view.findViewById(R.id.appReminderSwitch);
        appReminderCheckbox.setChecked(prefs.getBoolean("appReminder", true));
        appReminderCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor prefsEdit = prefs.edit();
				prefsEdit.putBoolean("appReminder", isChecked);
				// commit is synchronous, so "appReminder" is already stored when scheduleReminder
				// runs.
				prefsEdit.commit();

				getMainActivity().scheduleReminder();
			}
		});

        RelativeLayout appReminderLayout = (RelativeLayout) view.findViewById(R.id.appReminderLayout);
        appReminderLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				appReminderCheckbox.setChecked(!appReminderCheckbox.isChecked());
			}
		});
        
        final CheckBox showIconCheckbox = (CheckBox) view.findViewById(R.id.notificationIconSwitch);
        showIconCheckbox.setChecked(prefs.getBoolean("notificationIcon", true));
        showIconCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor prefsEdit = prefs.edit();
				prefsEdit.putBoolean("notificationIcon", isChecked);
				// The new "notificationIcon" value is committed before showBoostNotification is
				// called.
				prefsEdit.commit();

				getMainActivity().showBoostNotification();
			}
		});

        RelativeLayout showIconLayout = (RelativeLayout) view.findViewById(R.id.notificationLayout);
        showIconLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showIconCheckbox.setChecked(!showIconCheckbox.isChecked());
			}
		});
        
        // The toolbar is installed again as the action bar each time the view is created.
        Toolbar toolbar = (Toolbar) ((AppCompatActivity)getActivity()).findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // listener is set in onAttach, which runs before this, so the host gets the settings
        // titles.
        if (listener != null)
            listener.setTitles(getResources().getString(R.string.settings), getResources().getString(R.string.custFont1));

        return view;
    }

    public interface SettingsListener {
        void setTitles(String header, String subHeader);
    }

    public MainActivity getMainActivity() {
        return (MainActivity)getActivity();
    }
}
