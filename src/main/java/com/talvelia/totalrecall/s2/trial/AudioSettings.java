/*
 * Settings screen that reads recording options from the bound service into its widgets and writes
 * user changes straight back through remote calls. updateUI pulls every value from the service
 * with the widget listeners detached, then reattaches them, so only user actions reach the service
 * setters. Duration, size and destination edits go through picker activities started for a result.
 * onActivityResult stores the returned value in the service and refreshes the screen. A fix
 * button, wired only under two package name prefixes, either opens a two-option dialog on listed
 * models running API 14 or 15, or turns dictaphone auto start/stop off and opens the recording
 * strategy chooser.
 */
package com.talvelia.totalrecall.s2.trial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talvelia.S2CallRec;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.appforce.ui.DialogBuilder;
import org.appforce.ui.LogicalRadioGroup;

public class AudioSettings extends TotalRecallServiceActivity {

	/**
	 * Values cached by updateUI; they seed the pickers with the current setting and produce the
	 * button labels through toString.
	 */
	private final MaxDuration duration = new MaxDuration(0);
	private final MaxDuration minimumDuration = new MaxDuration(0);
	private final MaxSize size = new MaxSize(0);

	private Button maxDuration;
	private Button minDuration;
	private Button maxSize;
	private EditText destination;
	private CheckBox maxDurationEnabled;
	private CheckBox minDurationEnabled;
	private CheckBox maxSizeEnabled;
	private Button recordingStrategy;
	private Button fixCallRecording;
	private LogicalRadioGroup lRadioGroup;

	/**
	 * Preference key written once setupDictaphoneIfNeeded has applied its model-based change, so
	 * later calls skip the model check.
	 */
	private static final String PREF_DICTAPHONE_DISABLED = "com.talvelia.initial_dict_disabled";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int REQUEST_DURATION = 1;
	private static final int REQUEST_SIZE = 2;
	private static final int REQUEST_DESTINATION = 3;
	private static final int REQUEST_MIN_DURATION = 4;

	/**
	 * Id for the managed dialog that onCreateDialog builds.
	 */
	private static final int DIALOG_FIX_RECORDING = 100;

	private void displayWAVAlert() {
		new DialogBuilder.AlertDialog(this)//
				.setTitleText(R.string.wave_alert_title)//
				.setMsg(R.string.wave_alert_message)//
				.setPositiveButton(R.string.ok, null)//
				.show();
	}

	/**
	 * Maps the checked radio id to an output format and pushes it to the service. updateUI
	 * detaches this listener while it sets the check itself.
	 */
	private final LogicalRadioGroup.LogicalChangeListener radioGroupListener = new LogicalRadioGroup.LogicalChangeListener() {
		@Override
		public void onCheckedChanged(int check, boolean fromUpdate) {
			switch (check) {
			case R.id.audio_type_3gpp:
				try {
					service.setAudioFormat(MediaRecorder.OutputFormat.THREE_GPP);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case R.id.audio_type_mpeg4:
				try {
					service.setAudioFormat(MediaRecorder.OutputFormat.MPEG_4);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case R.id.audio_type_amr:
				try {
					service.setAudioFormat(MediaRecorder.OutputFormat.AMR_NB);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case R.id.audio_type_wav:
				try {
					// The notice is shown without waiting for the user, and the format is stored
					// at once.
					displayWAVAlert();
					// WAVE output format code
					service.setAudioFormat(TotalRecallService.FORMAT_WAV);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * The checkbox id picks which limit flag is switched in the service. A RemoteException is only
	 * logged.
	 */
	private final CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				switch (buttonView.getId()) {
				case R.id.max_duration:
					service.setMaxDurationEnabled(isChecked);
					break;
				case R.id.min_duration:
					service.setMinDurationEnabled(isChecked);
					break;
				case R.id.max_size:
					service.setMaxSizeEnabled(isChecked);
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Opens the picker for the tapped control and passes the cached value so the picker starts
	 * from the current setting.
	 */
	private final OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.max_duration_value:
				Intent durationPicker = new Intent(AudioSettings.this, DurationPickerDialog.class);
				durationPicker.putExtra(DurationPickerDialog.EXTRA_DURATION, duration.getDuration());

				startActivityForResult(durationPicker, REQUEST_DURATION);

				break;
			case R.id.min_duration_value:
				Intent minDurationPicker = new Intent(AudioSettings.this, DurationPickerDialog.class);
				minDurationPicker.putExtra(DurationPickerDialog.EXTRA_DURATION, minimumDuration.getDuration());

				startActivityForResult(minDurationPicker, REQUEST_MIN_DURATION);
				break;
			case R.id.max_size_value:
				Intent sizePicker = new Intent(AudioSettings.this, SizePickerDialog.class);
				sizePicker.putExtra(SizePickerDialog.EXTRA_SIZE, size.getSize());

				startActivityForResult(sizePicker, REQUEST_SIZE);
				break;
			case R.id.destination:
				// Storage roots come from /proc/mounts. With none, nothing opens. With one, the
				// picker starts at the platform external storage directory rather than at the
				// parsed path. With several, the user picks one first.
				final CharSequence[] mounts = parseMounts().toArray(new String[0]);

				if (mounts.length > 0)
					if (mounts.length == 1) {
						showDestinationPicker(Environment.getExternalStorageDirectory().getAbsolutePath());
					} else {
						new AlertDialog.Builder(AudioSettings.this).setTitle("Select storage").setItems(mounts, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showDestinationPicker(mounts[which].toString());
							}
						}).show();
					}
				break;
			}
		}
	};

	/**
	 * Starts the destination picker in directory mode rooted at the given path. The choice comes
	 * back through onActivityResult under REQUEST_DESTINATION.
	 */
	private void showDestinationPicker(String root) {
		Intent destinationPicker = new Intent(AudioSettings.this, DestinationPickerDialog.class);
		destinationPicker.putExtra(DestinationPickerDialog.EXTRA_DIRECTORIES, true);
		destinationPicker.putExtra(DestinationPickerDialog.EXTRA_ROOT, root);
		startActivityForResult(destinationPicker, REQUEST_DESTINATION);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_settings);
		// Groups the four format radio buttons so they act as one radio set.
		lRadioGroup = new LogicalRadioGroup(//
				findViewById(R.id.audio_type_3gpp), //
				findViewById(R.id.audio_type_mpeg4), //
				findViewById(R.id.audio_type_amr), //
				findViewById(R.id.audio_type_wav));
		maxDurationEnabled = (CheckBox) findViewById(R.id.max_duration);
		minDurationEnabled = (CheckBox) findViewById(R.id.min_duration);
		maxSizeEnabled = (CheckBox) findViewById(R.id.max_size);
		maxDuration = (Button) findViewById(R.id.max_duration_value);
		minDuration = (Button) findViewById(R.id.min_duration_value);
		maxSize = (Button) findViewById(R.id.max_size_value);
		destination = (EditText) findViewById(R.id.destination);

		recordingStrategy = (Button) findViewById(R.id.recording_strategy);
		fixCallRecording = (Button) findViewById(R.id.fix_call_recording);

		maxDuration.setOnClickListener(clickListener);
		minDuration.setOnClickListener(clickListener);
		maxSize.setOnClickListener(clickListener);
		destination.setOnClickListener(clickListener);

		// Lets the user choose between the automatic test wizard and the manual settings wizard.
		recordingStrategy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogBuilder.AlertDialog(AudioSettings.this)//
						.setTitleText("Would you like to go through auto tests, or pick your settings manually ?")//
						.setPositiveButton("Auto tests", new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(AudioSettings.this, RecordingSettingsWizard.class));
							}
						})//
						.setNegativeButton("Manual settings", new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(AudioSettings.this, SettingsWizard.class));
							}
						})//
						.show();
			}
		});

		// The fix button gets a listener only when the package name has one of two prefixes;
		// otherwise it is hidden.
		if (getPackageName().startsWith("com.talvelia.totalrecall.s2") || getPackageName().startsWith("com.talvelia.totalrecall.note")) {
			fixCallRecording.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the ambiguous model and API combinations the user picks the fix.
					// Otherwise dictaphone auto start/stop is turned off, the call type is toggled
					// if it was NONE, and the strategy chooser is opened by simulating a click.
					if (isFixAmbigous()) {
						showDialog(DIALOG_FIX_RECORDING);
					} else {
						setDictaphoneEnabled(service, false);
						recordingStrategy.performClick();
					}
				}
			});
		} else
			fixCallRecording.setVisibility(View.GONE);

	}

	/**
	 * Checked at most once per stored preferences. On a listed model it calls setDictaphoneEnabled
	 * with true, then commits the flag so that later calls do nothing.
	 */
	public static void setupDictaphoneIfNeeded(Context context, ITotalRecallService service) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean disable = false;
		if (!sharedPreferences.getBoolean(PREF_DICTAPHONE_DISABLED, false)) {
			// Model matching is a lowercase substring test against a fixed list.
			String model = Build.MODEL.toLowerCase();
			if ((model.contains("galaxy") && model.contains("note")) || model.contains("sgh-i717") || model.contains("gt-n7000") || model.contains("gt-n7003") || model.contains("p6800") || model.contains("i9220") || model.contains("gt-i9100")) {
				disable = true;
			}
			if (disable) {
				setDictaphoneEnabled(service, true);
				sharedPreferences.edit().putBoolean(PREF_DICTAPHONE_DISABLED, true).commit();

			}
		}
	}

	/**
	 * Does nothing for a null service. The service reports its call type as a CallType ordinal.
	 * Enabling toggles the call type once if it is not NONE, and disabling toggles it once if it
	 * is NONE. Both branches then set dictaphone auto start and auto stop to the given value.
	 */
	private static void setDictaphoneEnabled(ITotalRecallService service, boolean enabled) {
		if (service != null) {
			if (enabled) {
				try {
					if (service.getCalls() != CallType.NONE.ordinal()) {
						service.toggleCallsType();
					}
					service.setDictAutoStartRecording(true);
					service.setDictAutoStopRecording(true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				try {
					if (service.getCalls() == CallType.NONE.ordinal()) {
						service.toggleCallsType();
					}
					service.setDictAutoStartRecording(false);
					service.setDictAutoStopRecording(false);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * True only when the package prefix matches, the model matches that prefix's own list, and the
	 * API level is 14 or 15. Any other package returns false.
	 */
	private boolean isFixAmbigous() {
		String appId = getPackageName();
		String model = Build.MODEL.toLowerCase();
		if (appId.startsWith("com.talvelia.totalrecall.s2")) {
			return ((model.contains("gt-i9100")) && (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1));
		} else if (appId.startsWith("com.talvelia.totalrecall.note")) {
			return (((model.contains("galaxy") && model.contains("note")) || model.contains("sgh-i717") || model.contains("gt-n7000") || model.contains("gt-n7003") || model.contains("p6800") || model.contains("i9220")) && (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1));
		}
		return false;

	}

	/**
	 * Both flags are written as false. commit stores them synchronously before S2CallRec.showUI
	 * runs.
	 */
	private void showFixRecordingUI() {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
		prefs.putBoolean("com.talvelia.S2CallRec_fixed", false);
		prefs.putBoolean("com.talvelia.S2CallRec_dont_show", false);
		prefs.commit();
		S2CallRec.showUI(this);
	}

	/**
	 * Two-option dialog built by onCreateDialog. Option 0 runs showFixRecordingUI. Option 1
	 * repeats the non-ambiguous fix path. Both dismiss the dialog afterwards.
	 */
	private class FixRecordingDialog extends Dialog implements View.OnClickListener {

		private final static String btnRootFix = "Fix drivers (requires ROOT!)";
		private final static String btnMicFix = "Change recording strategy";
		private final static String txtRootMic = "If your device is rooted, select the first option. Otherwise, select the second option and find the strategy that yields best results on your device.";

		private TextView m_txtDescription;
		private Button m_btnOption[];
		private Button m_btnCancel;

		public FixRecordingDialog() {
			super(AudioSettings.this);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_fix_recording);

			m_txtDescription = (TextView) findViewById(R.id.dialog_fix_recording_text);
			m_btnOption = new Button[2];
			m_btnOption[0] = (Button) findViewById(R.id.dialog_fix_recording_btn_0);
			m_btnOption[1] = (Button) findViewById(R.id.dialog_fix_recording_btn_1);
			m_btnCancel = (Button) findViewById(R.id.dialog_fix_recording_btn_cancel);

			for (Button btn : m_btnOption)
				btn.setOnClickListener(this);
			m_btnCancel.setOnClickListener(this);

			setup();
		}

		@Override
		public void onClick(View v) {
			// Option buttons are matched by identity, so their array index picks the action. Any
			// other view falls through to the id switch, which handles cancel.
			for (int i = 0; i < m_btnOption.length; i++)
				if (m_btnOption[i] == v) {
					onOptionClicked(i);
					return;
				}

			switch (v.getId()) {
			case R.id.dialog_fix_recording_btn_cancel:
				dismiss();
				break;
			}
		}

		/**
		 * Outside the two package prefixes, the dialog dismisses itself right after creation
		 * instead of filling in its texts.
		 */
		private void setup() {
			String appId = getPackageName();
			if (!(appId.startsWith("com.talvelia.totalrecall.s2") || appId.startsWith("com.talvelia.totalrecall.note")))
				dismiss();
			else {
				m_txtDescription.setText(txtRootMic);
				m_btnOption[0].setText(btnRootFix);
				m_btnOption[1].setText(btnMicFix);
			}
		}

		private void onOptionClicked(int option) {
			String appId = getPackageName();
			if (appId.startsWith("com.talvelia.totalrecall.s2") || appId.startsWith("com.talvelia.totalrecall.note")) {
				switch (option) {
				case 0:
					rootFix();
					dismiss();
					break;
				case 1:
					micFix();
					dismiss();
					break;
				}
			}
		}

		private void rootFix() {
			showFixRecordingUI();
		}

		private void micFix() {
			setDictaphoneEnabled(service, false);
			recordingStrategy.performClick();
		}
	}

	/**
	 * The platform calls this the first time showDialog is used with an id and keeps the returned
	 * dialog for later calls. Unknown ids yield null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_FIX_RECORDING:
			dialog = new FixRecordingDialog();
			break;
		}
		return dialog;
	}

	/**
	 * Each extra defaults to the cached current value, so a result without the extra stores the
	 * old value again. Non-OK results change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_DURATION:
			if (resultCode == RESULT_OK) {
				long dur = data.getLongExtra(DurationPickerDialog.EXTRA_DURATION, duration.getDuration());
				try {
					service.setMaxDuration(dur);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				updateUI();
			}
			break;
		case REQUEST_SIZE:
			if (resultCode == RESULT_OK) {
				long s = data.getLongExtra(SizePickerDialog.EXTRA_SIZE, size.getSize());
				try {
					service.setMaxSize(s);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				updateUI();
			}
			break;

		case REQUEST_DESTINATION:
			if (resultCode == RESULT_OK) {
				// Only the first selected path is used. A null or empty selection leaves the
				// destination unchanged but still refreshes the screen.
				String[] sel = data.getStringArrayExtra(DestinationPickerDialog.EXTRA_SELECTION);
				if (sel != null && sel.length > 0) {
					destination.setText(sel[0]);
					try {
						service.setDestination(sel[0]);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				updateUI();
			}
			break;
		case REQUEST_MIN_DURATION:
			if (resultCode == RESULT_OK) {
				long dur = data.getLongExtra(DurationPickerDialog.EXTRA_DURATION, minimumDuration.getDuration());
				try {
					service.setMinDuration(dur);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				updateUI();
			}
			break;
		}
	}

	@Override
	protected void updateUI() {
		// Listeners are removed first so the check and setChecked calls below do not send the same
		// values back to the service.
		lRadioGroup.setLogicalChangeListener(null);
		maxDurationEnabled.setOnCheckedChangeListener(null);
		minDurationEnabled.setOnCheckedChangeListener(null);
		maxSizeEnabled.setOnCheckedChangeListener(null);
		try {
			int audio = service.getAudioFormat();
			switch (audio) {
			case MediaRecorder.OutputFormat.THREE_GPP:
				lRadioGroup.check(R.id.audio_type_3gpp);
				break;
			case MediaRecorder.OutputFormat.MPEG_4:
				lRadioGroup.check(R.id.audio_type_mpeg4);
				break;
			case MediaRecorder.OutputFormat.AMR_NB:
				lRadioGroup.check(R.id.audio_type_amr);
				break;
			case TotalRecallService.FORMAT_WAV:
				lRadioGroup.check(R.id.audio_type_wav);
				break;
			// An unrecognised format value leaves no radio button checked.
			default:
				lRadioGroup.clearCheck();
			}
			maxDurationEnabled.setChecked(service.isMaxDurationEnabled());
			minDurationEnabled.setChecked(service.isMinDurationEnabled());
			maxSizeEnabled.setChecked(service.isMaxSizeEnabled());
			destination.setText(service.getDestination());
			duration.setDuration(service.getMaxDuration());
			minimumDuration.setDuration(service.getMinDuration());
			maxDuration.setText(duration.toString());
			minDuration.setText(minimumDuration.toString());
			size.setSize(service.getMaxSize());
			maxSize.setText(size.toString());
			// The radio listener is reattached only after every read succeeds, while the checkbox
			// listeners below are reattached in every case.
			lRadioGroup.setLogicalChangeListener(radioGroupListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		maxDurationEnabled.setOnCheckedChangeListener(checkBoxListener);
		minDurationEnabled.setOnCheckedChangeListener(checkBoxListener);
		maxSizeEnabled.setOnCheckedChangeListener(checkBoxListener);
	}

	/**
	 * Collects distinct mount points from /proc/mounts. On a read error it logs the error and
	 * returns whatever it gathered so far, possibly an empty set. The reader is closed whenever it
	 * was opened.
	 */
	private Set<String> parseMounts() {
		Set<String> set = new HashSet<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = reader.readLine()) != null) {
				String mount = parseMount(line);
				if (mount != null)
					set.add(mount);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return set;
	}

	/**
	 * Keeps lines that start with one of the two device prefixes and lack /asec, and returns the
	 * second space-separated field. For example, "/dev/fuse /storage/sdcard1 fuse rw 0 0" gives
	 * pos 10 and "/storage/sdcard1". Other lines give null.
	 */
	private String parseMount(String line) {
		String mount = null;
		if (line.startsWith("/dev/block/vold") || line.startsWith("/dev/fuse")) {
			// valid mount point
			if (!line.contains("/asec")) {
				int pos = line.indexOf(' ') + 1;
				mount = line.substring(pos, line.indexOf(' ', pos));
			}
		}
		return mount;
	}
}
