package com.zenrevan.call.recording;

import com.zenrevan.call.App;
import com.zenrevan.call.broadcast.RecordingBroadcast;
import com.zenrevan.call.store.Recording;

/**
 * "Keep" in the save prompt: writes the recording to the recordings database and announces it as
 * stored, so the recording lists take it in.
 */
public class StoreRecordsInDatabase {

    public static void storeRecording(Recording recording) {
        recording.save(App.getInstance().getWritableDb());
        new RecordingBroadcast().setState(RecordingBroadcast.EventType.RecordingStored).send();
    }
}
