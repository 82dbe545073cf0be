package com.talvelia.totalrecall.s2.trial;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.IBinder;

import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.recording.RecordingFormat;
import com.zenrevan.call.recording.RecordingManager;

/**
 * The settings and state service of the s2 screens. The record format, destination and calls type
 * are the program's own (PrefsStore) and isRecording asks the program's recorders; the limits and
 * dictaphone flags, which the program has no setting for, are kept in this service's own
 * preferences.
 */
public class TotalRecallService extends Service {

	/** Output format code of WAVE, beside MediaRecorder.OutputFormat's codes (AudioSettings). */
	static final int FORMAT_WAV = 4004;

	private SharedPreferences prefs;

	private final ITotalRecallService.Stub binder = new ITotalRecallService.Stub() {

		@Override
		public int getAudioFormat() {
			switch (PrefsStore.getRecordFormat()) {
			case THREE_GP:
				return MediaRecorder.OutputFormat.THREE_GPP;
			case MP4:
				return MediaRecorder.OutputFormat.MPEG_4;
			case AMR:
				return MediaRecorder.OutputFormat.AMR_NB;
			case WAV:
				return FORMAT_WAV;
			case AAC:
				return MediaRecorder.OutputFormat.AAC_ADTS;
			default:
				return -1;
			}
		}

		/**
		 * An output format code the program cannot record in is ignored.
		 */
		@Override
		public void setAudioFormat(int format) {
			RecordingFormat recordingFormat;
			switch (format) {
			case MediaRecorder.OutputFormat.THREE_GPP:
				recordingFormat = RecordingFormat.THREE_GP;
				break;
			case MediaRecorder.OutputFormat.MPEG_4:
				recordingFormat = RecordingFormat.MP4;
				break;
			case MediaRecorder.OutputFormat.AMR_NB:
				recordingFormat = RecordingFormat.AMR;
				break;
			case FORMAT_WAV:
				recordingFormat = RecordingFormat.WAV;
				break;
			case MediaRecorder.OutputFormat.AAC_ADTS:
				recordingFormat = RecordingFormat.AAC;
				break;
			default:
				return;
			}
			PrefsStore.setFormatKey(recordingFormat.ordinal());
		}

		/**
		 * NONE while the program's call recording is disabled, BOTH otherwise.
		 */
		@Override
		public int getCalls() {
			return (PrefsStore.isRecordingDisabled() ? CallType.NONE : CallType.BOTH).ordinal();
		}

		/**
		 * Switches between recording no calls and recording both directions.
		 */
		@Override
		public void toggleCallsType() {
			PrefsStore.setRecordingDisabled(!PrefsStore.isRecordingDisabled());
		}

		/**
		 * The program's recordings folder.
		 */
		@Override
		public String getDestination() {
			return PrefsStore.getRecordDir();
		}

		@Override
		public void setDestination(String destination) {
			PrefsStore.setRecordDir(destination);
		}

		@Override
		public long getMaxDuration() {
			return prefs.getLong("max_duration", 0);
		}

		@Override
		public void setMaxDuration(long duration) {
			prefs.edit().putLong("max_duration", duration).commit();
		}

		@Override
		public boolean isMaxDurationEnabled() {
			return prefs.getBoolean("max_duration_enabled", false);
		}

		@Override
		public void setMaxDurationEnabled(boolean enabled) {
			prefs.edit().putBoolean("max_duration_enabled", enabled).commit();
		}

		@Override
		public long getMinDuration() {
			return prefs.getLong("min_duration", 0);
		}

		@Override
		public void setMinDuration(long duration) {
			prefs.edit().putLong("min_duration", duration).commit();
		}

		@Override
		public boolean isMinDurationEnabled() {
			return prefs.getBoolean("min_duration_enabled", false);
		}

		@Override
		public void setMinDurationEnabled(boolean enabled) {
			prefs.edit().putBoolean("min_duration_enabled", enabled).commit();
		}

		@Override
		public long getMaxSize() {
			return prefs.getLong("max_size", 0);
		}

		@Override
		public void setMaxSize(long size) {
			prefs.edit().putLong("max_size", size).commit();
		}

		@Override
		public boolean isMaxSizeEnabled() {
			return prefs.getBoolean("max_size_enabled", false);
		}

		@Override
		public void setMaxSizeEnabled(boolean enabled) {
			prefs.edit().putBoolean("max_size_enabled", enabled).commit();
		}

		@Override
		public void setDictAutoStartRecording(boolean enabled) {
			prefs.edit().putBoolean("dict_auto_start", enabled).commit();
		}

		@Override
		public void setDictAutoStopRecording(boolean enabled) {
			prefs.edit().putBoolean("dict_auto_stop", enabled).commit();
		}

		/**
		 * True while the call recorder service is bound for a call, or a manual recording runs or is paused.
		 */
		@Override
		public boolean isRecording() {
			App app = App.getInstance();
			return app.isCallRecorderBound() || app.getRecordingManager().getState() != RecordingManager.State.STOP;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences("TotalRecallService", MODE_PRIVATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
