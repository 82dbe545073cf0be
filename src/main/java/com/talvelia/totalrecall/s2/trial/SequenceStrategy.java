package com.talvelia.totalrecall.s2.trial;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

/**
 * A recording strategy made of two audio sources used one after the other. launch waits the given
 * delay, then opens each source in turn, records one buffer and releases it, so that the sources
 * are set up before the first call. A source that fails to open is skipped.
 */
public class SequenceStrategy {

	private static final int SAMPLE_RATE = 8000;

	public static void launch(Context context, final int strategy1, final int strategy2, long delay) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				record(strategy1);
				record(strategy2);
			}
		}, delay);
	}

	/** Opens the source, reads one buffer and releases it: true if not all of it is zero. */
	static boolean record(int audioSource) {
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
