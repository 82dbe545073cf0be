package com.talvelia.totalrecall.s2.trial;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.callrecorder.RecordingConfig;

/**
 * The "manual settings" choice of the recording strategy button in AudioSettings: lists the
 * recording methods, the current one checked; the one chosen becomes the program's recording method.
 */
public class SettingsWizard extends Activity {

	/** The method codes that RecordingConfig.mapStatusCode knows. */
	static final int[] METHODS = { 0, 1, 2, 3, 5, 6, 7, 8 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.s2_recording_strategy);
		setContentView(R.layout.s2_settings_wizard);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		for (int method : METHODS)
			adapter.add(label(this, method));
		ListView list = (ListView) findViewById(R.id.s2_methods);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(adapter);
		int current = PrefsStore.getRecordingMethod();
		for (int i = 0; i < METHODS.length; i++)
			if (METHODS[i] == current)
				list.setItemChecked(i, true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PrefsStore.setRecordingMethod(METHODS[position]);
				finish();
			}
		});
	}

	/**
	 * The audio source a method records from; CallAudioRecorder opens VOICE_CALL for the legacy
	 * mode's 100.
	 */
	static int audioSource(int method) {
		int status = RecordingConfig.mapStatusCode(method);
		return status == 100 ? MediaRecorder.AudioSource.VOICE_CALL : status;
	}

	static String label(Context context, int method) {
		String source = context.getResources().getStringArray(R.array.s2_audio_sources)[audioSource(method)];
		return RecordingConfig.mapStatusCode(method) == 100 ? context.getString(R.string.s2_legacy_mode, source) : source;
	}
}
