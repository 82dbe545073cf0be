package com.talvelia.totalrecall.s2.trial;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;
import android.widget.TextView;

import com.zenrevan.call.PrefsStore;

/**
 * The "auto tests" choice of the recording strategy button in AudioSettings: tries the recording
 * methods' audio sources in turn and keeps the first that opens and gives sound as the program's
 * recording method.
 */
public class RecordingSettingsWizard extends Activity {

	private static final int SAMPLE_RATE = 8000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.s2_recording_strategy);
		setContentView(R.layout.s2_recording_settings_wizard);
		TextView result = (TextView) findViewById(R.id.s2_auto_test_result);
		result.setText(R.string.s2_auto_test_failed);
		for (int method : SettingsWizard.METHODS)
			if (givesSound(SettingsWizard.audioSource(method))) {
				PrefsStore.setRecordingMethod(method);
				result.setText(getString(R.string.s2_auto_test_chosen, SettingsWizard.label(this, method)));
				break;
			}
	}

	/** Opens the source as SequenceStrategy does and reads one buffer: true if not all of it is zero. */
	private static boolean givesSound(int audioSource) {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = null;
		try {
			record = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			record.startRecording();
			byte[] samples = new byte[bufferSize];
			int read = record.read(samples, 0, bufferSize);
			record.stop();
			for (int i = 0; i < read; i++)
				if (samples[i] != 0)
					return true;
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (record != null)
				record.release();
		}
		return false;
	}
}
