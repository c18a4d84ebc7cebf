/*
 * Main control screen with a bass slider and a volume slider. onCreateView calls setupViews, which
 * creates a BassBoost effect and reads the saved "bass" and "volume" values from MainActivity's
 * preferences. It applies those values and sets each slider's range and start position. Moving the
 * bass slider disables the effect at zero or sets its strength otherwise, then saves the value and
 * refreshes the boost notification. Moving the volume slider sets the music stream volume and
 * saves it. Each view owns one effect, which is released in onDestroyView.
 */
package wait.what.bassbooster;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class BassFragment extends Fragment {
	private AudioManager audioManager = null;
	private BassBoost bassBoost = null;
	private Vibrator vibrator = null;
	private SharedPreferences prefs;

	private TextView bassText;
	private TextView enabledText;
	private SeekBar bassSlider;

	private TextView volumeText;
	private SeekBar volumeSlider;
	
	private Integer maxVolume = 0;
	private Integer maxBass = 0;
	
	private void setupViews(View rootView) {
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		prefs = getActivity().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
		
		// Priority 5 on audio session 0; session 0 attaches the effect to the global output mix
		// rather than to one player.
		bassBoost = new BassBoost(5, 0);
		
		bassSlider = (SeekBar) rootView.findViewById(R.id.bassSliderSeekBar);
		bassText = (TextView) rootView.findViewById(R.id.bassProgressTextView);
		enabledText = (TextView) rootView.findViewById(R.id.enabledValueTextView);
		// Bass runs from 0 to 1000, the range BassBoost.setStrength accepts, so slider progress is
		// used directly as the strength. When nothing has been saved yet, the default is full
		// strength, 1000.
		maxBass = 1000;
		int eqProg = prefs.getInt("bass", maxBass);
		bassText.setText(buildPercentText(maxBass, eqProg));
		// Zero means off: the effect is disabled rather than set to strength 0, and the label
		// shows the disabled text.
		if (eqProg == 0) {
			enabledText.setText(R.string.equalizer_disabled);
			bassBoost.setEnabled(false);
		} else {
			enabledText.setText(R.string.equalizer_enabled);
			bassBoost.setEnabled(true);
			// setStrength can throw, for example when the device does not support the effect. The
			// exception is only logged, and the label still reads enabled.
			try {
				bassBoost.setStrength((short) eqProg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		bassSlider.setMax(maxBass);
		// The progress is set before the listener is attached, so loading the saved value does not
		// save it again or refresh the notification.
		bassSlider.setProgress(prefs.getInt("bass", maxBass));
		bassSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				vibrator.vibrate(20);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Same rule as at start-up: progress 0 disables the effect, and any other value
				// enables it with that strength.
				if (progress == 0) {
					enabledText.setText(R.string.equalizer_disabled);
					bassBoost.setEnabled(false);
				} else {
					enabledText.setText(R.string.equalizer_enabled);
					bassBoost.setEnabled(true);
					try {
						bassBoost.setStrength((short) progress);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				bassText.setText(buildPercentText(maxBass, progress));
				SharedPreferences.Editor prefsEdit = prefs.edit();
				prefsEdit.putInt("bass", progress);
				// commit writes to disk at once, and it runs on every progress change during a
				// drag.
				prefsEdit.commit();

				getMainActivity().showBoostNotification();
			}
		});

		volumeSlider = (SeekBar) rootView.findViewById(R.id.volumeSliderSeekBar);
		volumeText = (TextView) rootView.findViewById(R.id.volumeProgressTextView);
		// The slider's maximum is the device's highest music volume index. The saved value
		// defaults to that index, so the first run sets full volume.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volProg = prefs.getInt("volume", maxVolume);
		volumeText.setText(buildPercentText(maxVolume, volProg));
		// Flag 0 applies the saved volume silently at start-up; changes made with the slider pass
		// FLAG_PLAY_SOUND instead.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volProg, 0);
		volumeSlider.setMax(maxVolume);
		volumeSlider.setProgress(prefs.getInt("volume", maxVolume));
		volumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				vibrator.vibrate(20);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				volumeText.setText(buildPercentText(maxVolume, progress));
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
				SharedPreferences.Editor prefsEdit = prefs.edit();
				prefsEdit.putInt("volume", progress);
				prefsEdit.commit();
			}
		});
		
		// Tells the ads object the main screen is ready; this runs only after both sliders are set
		// up.
		getMainActivity().getAds().onMainScreenReady();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);

		setupViews(rootView);

	    return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each view gets its own effect, so the old one is released with it.
		bassBoost.release();
	}
	
	/**
	 * Gives an integer percentage, cut toward zero. For example, max 15 and progress 7 give 7/15 ×
	 * 100 = 46.66, so 46. With max 0, float division gives NaN for progress 0 and Infinity
	 * otherwise, which cast to 0 and Integer.MAX_VALUE.
	 */
	protected Integer percentOf(Integer max, Integer progress) {
		return (int) (((float)progress / max) * 100);
	}
	
	protected Spannable buildPercentText(Integer max, Integer progress) { 
		// Show progress percent text
        Spannable wordToSpan = new SpannableString(percentOf(max, progress) + "%");
        // Shrinks only the trailing % sign to 70% size; for "46%" the span covers index 2 to 3.
        wordToSpan.setSpan(new RelativeSizeSpan(0.7f), wordToSpan.length() - 1, wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return wordToSpan;
	}
	
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}
}
