/*
 * At boot, for models matched by a fixed list of lowercase substrings, it launches a sequence
 * strategy with the voice-call and uplink audio sources and a delay of 10000.
 */
package com.talvelia.totalrecall.s2.trial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;

import java.util.Locale;

public class BootReceiver extends BroadcastReceiver {

	private static final long SEQUENCE_STRATEGY_DELAY = 10000;

	@Override
	public void onReceive(Context context, Intent intent) {
		checkForSequenceStrategy(context, true);
	}

	/**
	 * Returns whether the model matched, so callers can pass launch as false to test without
	 * starting anything. Unmatched models keep both sources at -1 and return false.
	 */
	public static boolean checkForSequenceStrategy(Context context, boolean launch) {
		int strategy1 = -1;
		int strategy2 = -1;

		boolean activate = false;
		// Locale.ROOT keeps the lowercasing independent of the device language.
		String model = Build.MODEL.toLowerCase(Locale.ROOT);
		if ((model.contains("galaxy") && model.contains("note")) || model.contains("sgh-i717") || model.contains("gt-n7000") || model.contains("gt-n7003") || model.contains("p6800") || model.contains("i9220")) {
			strategy1 = MediaRecorder.AudioSource.VOICE_CALL;
			strategy2 = MediaRecorder.AudioSource.VOICE_UPLINK;
			activate = true;
		}

		if (activate && launch) {
			SequenceStrategy.launch(context, strategy1, strategy2, SEQUENCE_STRATEGY_DELAY);
		}
		return activate;
	}

}
