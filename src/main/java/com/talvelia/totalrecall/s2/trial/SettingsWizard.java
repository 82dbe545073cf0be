package com.talvelia.totalrecall.s2.trial;

import android.app.Activity;
import android.os.Bundle;

/**
 * The "manual settings" choice of the recording strategy button in AudioSettings.
 */
public class SettingsWizard extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.s2_recording_strategy);
	}
}
