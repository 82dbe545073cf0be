package com.talvelia.totalrecall.s2.trial;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenrevan.call.PrefsStore;

/**
 * The "auto tests" choice of the recording strategy button in AudioSettings: opens the recording
 * methods' audio sources in turn as SequenceStrategy does, and keeps the first that gives sound as
 * the program's recording method.
 */
public class RecordingSettingsWizard extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.s2_recording_strategy);
		setContentView(R.layout.s2_recording_settings_wizard);
		TextView result = (TextView) findViewById(R.id.s2_auto_test_result);
		result.setText(R.string.s2_auto_test_failed);
		for (int method : SettingsWizard.METHODS)
			if (SequenceStrategy.record(SettingsWizard.audioSource(method))) {
				PrefsStore.setRecordingMethod(method);
				result.setText(getString(R.string.s2_auto_test_chosen, SettingsWizard.label(this, method)));
				break;
			}
	}
}
