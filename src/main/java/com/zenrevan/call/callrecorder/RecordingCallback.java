package com.zenrevan.call.callrecorder;

/**
 * Results of a recorder, delivered on the main thread.
 */
public interface RecordingCallback {

    void onStarted();

    void onError(String message);

    void onFinished(RecordingConfig config);
}
