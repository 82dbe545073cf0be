package com.zenrevan.call.callrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Handler;

/**
 * Captures 16-bit mono PCM at 8 kHz from an audio source; CallRecorder's handler reads it.
 */
public class CallAudioRecorder {
    public static final int SAMPLE_RATE = 8000;
    // 8 kHz, 16-bit mono: 4096 bytes are 256 ms
    private static final int MIN_BUFFER_SIZE = 4096;

    private final int audioSource;
    private AudioRecord audioRecord;
    private int bufferSize;
    private boolean recording;

    public CallAudioRecorder(int audioSource) {
        // 100 is the legacy mode, in which the patched platform serves the call's voice stream
        this.audioSource = audioSource == 100 ? MediaRecorder.AudioSource.VOICE_CALL : audioSource;
    }

    /**
     * @param disableEffects switch off the platform's gain control, noise suppression and echo
     *                       cancelling on the capture session
     */
    public void init(boolean disableEffects, boolean manual) throws Exception {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minSize <= 0) {
            throw new Exception("Audio capture at " + SAMPLE_RATE + " Hz is not supported");
        }
        bufferSize = Math.max(minSize, MIN_BUFFER_SIZE);
        audioRecord = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            release();
            throw new Exception("Audio source " + audioSource + " could not be opened");
        }
        if (disableEffects) {
            int session = audioRecord.getAudioSessionId();
            if (AutomaticGainControl.isAvailable()) {
                AutomaticGainControl.create(session).setEnabled(false);
            }
            if (NoiseSuppressor.isAvailable()) {
                NoiseSuppressor.create(session).setEnabled(false);
            }
            if (AcousticEchoCanceler.isAvailable()) {
                AcousticEchoCanceler.create(session).setEnabled(false);
            }
        }
    }

    /** Starts capturing and hands the reading over to the handler. */
    public void start(Handler handler) {
        audioRecord.startRecording();
        recording = true;
        handler.sendEmptyMessage(0);
    }

    public void stop() {
        recording = false;
        if (audioRecord != null) {
            audioRecord.stop();
        }
    }

    public void release() {
        recording = false;
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    public boolean isRecording() {
        return recording && audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    public AudioRecord getAudioRecord() {
        return audioRecord;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }
}
