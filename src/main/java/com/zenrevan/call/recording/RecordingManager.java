package com.zenrevan.call.recording;

import android.content.Context;
import android.media.MediaRecorder;

import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.broadcast.RecordingBroadcast;
import com.zenrevan.call.callrecorder.CallRecorder;
import com.zenrevan.call.callrecorder.Recorder;
import com.zenrevan.call.callrecorder.RecordingCallback;
import com.zenrevan.call.callrecorder.RecordingConfig;
import com.zenrevan.call.store.CallManager;
import com.zenrevan.call.store.Recording;
import com.zenrevan.call.ui.RecordNamingDialog;

/**
 * Manual recording from the microphone, driven by the record, pause and stop buttons of the main
 * screen. Pausing keeps the capture running and drops what it reads.
 */
public class RecordingManager {
    private static final String TAG = "RecordingManager";

    public enum State {
        STOP,
        RECORDING,
        RECORDING_PAUSE
    }

    private Context context;
    private Recorder recorder;
    private State state = State.STOP;

    public void init(Context context) {
        this.context = context;
    }

    public State getState() {
        return state;
    }

    public void start() {
        if (state == State.RECORDING_PAUSE) {
            recorder.setStopMode(0);
            setState(State.RECORDING, RecordingBroadcast.EventType.RecordingRestarted);
            return;
        }
        if (state != State.STOP) {
            return;
        }
        RecordingFormat format = PrefsStore.getRecordFormat();
        final CallRecorder callRecorder = new CallRecorder(context, App.getInstance().getCallStateMonitor(), true);
        callRecorder.setup(null, null, format, MediaRecorder.AudioSource.MIC);
        RecordingConfig config = callRecorder.getParams();
        config.setOutputDir(PrefsStore.getRecordDir());
        config.setFileName(RecordNamingDialog.buildFileName(RecordNamingDialog.readOptions(), "", "", CallDirection.USER, 0));
        final long startTime = System.currentTimeMillis();
        if (config.getFileName().length() == 0 || config.getOutputFile().exists()) {
            // The naming options can give no name, or an earlier recording's
            config.setFileName(config.getFileName() + startTime);
        }
        recorder = callRecorder;
        callRecorder.start(new RecordingCallback() {
            @Override
            public void onStarted() {
                App.log(TAG, "Recording to " + callRecorder.getParams().getOutputFile());
            }

            @Override
            public void onError(String message) {
                App.log(TAG, "Recording failed: " + message);
                callRecorder.close();
                callRecorder.deleteRecording();
                if (recorder == callRecorder) {
                    setState(State.STOP, RecordingBroadcast.EventType.RecordingStopped);
                }
            }

            @Override
            public void onFinished(RecordingConfig config) {
                callRecorder.close();
                store(config, startTime);
            }
        });
        setState(State.RECORDING, RecordingBroadcast.EventType.RecordingStarted);
    }

    public void pause() {
        if (state == State.RECORDING) {
            recorder.setStopMode(1);
            setState(State.RECORDING_PAUSE, RecordingBroadcast.EventType.RecordingPaused);
        }
    }

    public void stop() {
        if (state != State.STOP) {
            recorder.setStopMode(2);
            setState(State.STOP, RecordingBroadcast.EventType.RecordingStopped);
        }
    }

    private void setState(State state, RecordingBroadcast.EventType event) {
        if ((this.state == State.STOP) != (state == State.STOP)) {
            App.getInstance().setRecordingRunning(state != State.STOP);
        }
        this.state = state;
        RecordingBroadcast broadcast = new RecordingBroadcast().setState(event);
        if (event == RecordingBroadcast.EventType.RecordingStarted) {
            RecordingConfig config = recorder.getParams();
            broadcast.setFormat(config.getFormat()).setSource(CallDirection.USER)
                    .setName(config.getOutputFile().getName()).setTitle(config.getFileName());
        }
        broadcast.setFilePath(recorder.getParams().getOutputFile().getAbsolutePath()).send();
    }

    private void store(RecordingConfig config, long startTime) {
        Recording recording = new Recording(CallDirection.USER, null, config.getFileName(),
                config.getOutputFile().getAbsolutePath(), config.getFormat());
        RecordingConfig.EncoderParams params = config.getEncoderParams();
        // 16-bit samples
        recording.setDuration(config.getDataLength() * 500L / (params.getSampleRate() * params.getChannels()));
        recording.setStartTime(startTime);
        recording.setEndTime(System.currentTimeMillis());
        StoreRecordsInDatabase.storeRecording(recording);
        // Taken into the lists when the stored event arrives
        CallManager callManager = CallManager.getCurrentInstance();
        if (callManager != null) {
            callManager.addRecording(recording.getId());
        }
    }
}
