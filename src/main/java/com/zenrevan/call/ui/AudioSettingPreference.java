/*
 * Hosts the audio settings screen. The activity loads CustomPreferenceFragment, which inflates the
 * audio_setting resource and wires its first five entries, by position, to a folder picker, a
 * format choice, clip organising options, a force-earpiece switch and an earpiece volume dialog.
 * Changes go straight to PrefsStore, either as the user acts or when the dialog is cancelled. The
 * format choice is gated on LicenseSummary.isUnlicensed; otherwise showTrialDialog offers the
 * purchase dialog. Its results come back through onActivityResult for request code 232 and are
 * passed to the fragment tagged DIALOG_TAG.
 */
package com.zenrevan.call.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.billing.LicenseSummary;
import com.zenrevan.call.recording.AudioPlayer;

import java.io.File;

public class AudioSettingPreference  extends FragmentActivity {
	private static final String LOG_TAG = text.codec.strings.StringDecoder.decode("");
	private final static String DIALOG_TAG = text.codec.strings.StringDecoder.decode("") ;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back finishes the activity on key down and returns false instead of passing the key on
		// to the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			finish();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	public void showTrialDialog() {
		// An expired trial switches both the theme and the layout; each layout must contain
		// purchase_btn and maybe_btn for the lookups below to find them.
		int theme = LicenseSummary.isTrialExpired()?R.style.ExpiredDialog:R.style.TrialDialog ;
		int layout = LicenseSummary.isTrialExpired()?R.layout.demo_expired_layout:R.layout.trial_layout ;
		final Dialog dialog = new Dialog(this, theme) ;
		dialog.setContentView(layout);
		View purchaseBtn = (View) dialog.findViewById(R.id.purchase_btn) ;
		View maybeBtn = (View) dialog.findViewById(R.id.maybe_btn) ;
		purchaseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The trial dialog is cancelled before the purchase dialog opens over the same
				// activity.
				dialog.cancel();
				FragmentManager fm = getSupportFragmentManager();
				PurchaseDialogFragment pdf = new PurchaseDialogFragment() ;
				pdf.show(fm, DIALOG_TAG);
			}
		});

		// The decline button is always hidden.
		maybeBtn.setVisibility(View.GONE);
		dialog.show();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 232 reaches the purchase dialog fragment found under DIALOG_TAG.
		if(requestCode == 232) {
			Fragment  f = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG) ;
			if(f!=null) {
				f.onActivityResult(requestCode, resultCode,data);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_preference_layout) ;
		// Uses the platform fragment manager because PreferenceFragment is a framework fragment,
		// not a support one.
		getFragmentManager().beginTransaction().replace(R.id.content, new AudioSettingPreference.CustomPreferenceFragment()).commit();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	public static class CustomPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.audio_setting);

			final boolean licensed = LicenseSummary.isUnlicensed() ;
			// Preferences are fetched by index, so audio_setting must keep this order, and index 3
			// must be a CheckBoxPreference for the cast to succeed.
			Preference folder = getPreferenceScreen().getPreference(0) ;
			Preference audioFormat = getPreferenceScreen().getPreference(1) ;
			Preference organise = getPreferenceScreen().getPreference(2) ;
			CheckBoxPreference forceEarPieceMode = (CheckBoxPreference)getPreferenceScreen().getPreference(3) ;

			Preference useEarPiece = getPreferenceScreen().getPreference(4);
			useEarPiece.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// The volume dialog shows a seek bar that runs from 0 to the voice call
					// stream's maximum and starts at the stored volume.
					final Dialog d = new Dialog(getActivity(),R.style.TrialDialog) ;
					d.setContentView(R.layout.earphone_volume);
					SeekBar s = (SeekBar) d.findViewById(R.id.earpieceVolume);
					final AudioManager audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE) ;
					s.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
					s.setProgress(PrefsStore.getMaxVolumeSetting());
					s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
						// Every change is applied to the voice call stream at once and stored,
						// with no confirm step; the listener is attached after setProgress, so the
						// initial value triggers nothing.
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							App.log(LOG_TAG, text.codec.strings.StringDecoder.decode("") + progress);
							audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,progress, 0);
							PrefsStore.setEarpieceVolume(progress);
						}
					});
					d.show();
					return true;
				}
			});
			forceEarPieceMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				// Switching earpiece mode stops playback because AudioPlayer picks its stream type
				// only while preparing; returning true lets the new value be saved.
				public boolean onPreferenceChange(Preference pref, Object newValue) {
					try {
						AudioPlayer player = App.getInstance().getAudioPlayer() ;
						if(player!=null) {
							player.stop();
						}
					}catch(Exception ex) {
						App.log(LOG_TAG, ex.getMessage());
					}
					return true ;
				}
			});
			folder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					FolderPicker folderPicker = new FolderPicker(getActivity(), new FolderPicker.OnFolderSelectedListener() {

						public void onFolderSelected(String folderPath) {
							Preference pref = getPreferenceScreen().getPreference(0) ;
							// The chosen path is made absolute before it is stored, and the
							// summary is then rebuilt from the stored value.
							PrefsStore.setRecordDir(new File(folderPath).getAbsolutePath());
							pref.setSummary(getString(R.string.set_the_folder_to_store_your_recordings) +
									text.codec.strings.StringDecoder.decode("") + PrefsStore.getRecordDir());
						}
					});
					folderPicker.setShowCreateButton(true);
					folderPicker.openChooser();
					return true;
				}
			});
			folder.setSummary(getString(R.string.set_the_folder_to_store_your_recordings) + text.codec.strings.StringDecoder.decode("") +
					PrefsStore.getRecordDir());
			audioFormat.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// When this check fails, the trial dialog is shown and the click is reported
					// as not handled.
					if(!licensed) {
						((AudioSettingPreference)getActivity()).showTrialDialog();
						return false;
					}else {
						final Dialog dialog = new Dialog(getActivity(),R.style.TrialDialog) ;
						dialog.setContentView(R.layout.audio_format_dialog_layout);
						final ListView listView = (ListView) dialog.findViewById(R.id.list_choices) ;
						listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						String[] audioFormatArray = getResources().getStringArray(R.array.audioFormatArray);
						ArrayAdapter<String> audioFormatAdapter = new ArrayAdapter<String>(getActivity(),
								R.layout.layout_single_choice,audioFormatArray);
						listView.setAdapter(audioFormatAdapter) ;
						// The stored format's enum ordinal selects the row, so audioFormatArray
						// must list formats in that enum's order.
						listView.setItemChecked(PrefsStore.getRecordFormat().ordinal(), true);
						
						// The checked position is saved only when the dialog is cancelled, for
						// example by back or by a touch outside it.
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface d) {
								PrefsStore.setFormatKey(listView.getCheckedItemPosition()) ;
							}
						});
						dialog.show();

					}
					return true;
				}
			});
			organise.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					final Dialog d = new Dialog(getActivity(), R.style.TrialDialog);
					d.setContentView(R.layout.audio_format_dialog_layout);
					final ListView listView = (ListView) d.findViewById(R.id.list_choices);
					// Multiple choice: rows 0 and 1 mirror two boolean settings that are read and
					// written through PrefsStore.
					listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					String[] organizeClipOptions = getResources().getStringArray(R.array.organizeClipOptionsArray);
					ArrayAdapter<String> organizeClipOptionsAdapter = new ArrayAdapter<String>(getActivity(),
							R.layout.layout_multiple_choice, organizeClipOptions);
					listView.setAdapter(organizeClipOptionsAdapter);
					listView.setItemChecked(0, PrefsStore.getBooleanSettingI2());
					listView.setItemChecked(1, PrefsStore.getBooleanSettingJ2());
					d.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface d) {
							// SparseBooleanArray.get returns false for positions it holds no entry
							// for, so both settings always receive a definite value.
							SparseBooleanArray sb = listView.getCheckedItemPositions();

							PrefsStore.setBooleanSettingI(sb.get(0));
							PrefsStore.setBooleanSettingJ(sb.get(1));
						}
					});
					d.show();
					return true;
				}
			});
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View rootView = super.onCreateView(inflater, container, savedInstanceState);
			if (rootView != null)
			{
				ListView lv = (ListView) rootView.findViewById(android.R.id.list);
				if (lv != null)
				{
					// Removes the list's default padding so the entries reach the edges.
					lv.setPadding(0, 0, 0, 0); // left, top, right, bottom
				}
			}
			return rootView;
		}
	
	}

}
