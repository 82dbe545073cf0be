package com.zenrevan.call.callrecorder;

import com.zenrevan.call.recording.RecordingFormat;

/**
 * A recorder the recording manager and the call recorder service drive.
 */
public interface Recorder {

    void deleteRecording();

    /** 0 records, 1 pauses (data read and dropped), 2 stops a manual recording, 3 stops any. */
    void setStopMode(int stopMode);

    void start(RecordingCallback recordingCallback);

    void setup(String phoneNumber, String contactName, RecordingFormat recordingFormat, int audioSource);

    void setStartDelay(int startDelay);

    boolean isCapturing();

    RecordingConfig getParams();

    void close();

    int getResultCode();
}
