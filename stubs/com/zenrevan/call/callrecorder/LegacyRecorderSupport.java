/*
 * Stand-in for the legacy recording mode's root patch (audio source 100): a change to the phone's own
 * recorder, installed with root rights, that lets it capture the call's voice stream. The patch cannot be
 * had or rebuilt here, so installing it and switching it on report failure without running anything.
 */
package com.zenrevan.call.callrecorder;

import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.system.RootDetector;

public class LegacyRecorderSupport {
    public static boolean isSupported() {
        return RootDetector.isRooted();
    }

    /** True when the recording method setting selects the legacy mode. */
    public static boolean isLegacyModeEnabled() {
        return RecordingConfig.mapStatusCode(PrefsStore.getRecordingMethod()) == 100;
    }

    public static boolean isRecorderActive() {
        return false;
    }

    public static boolean setActive(boolean active) {
        return false;
    }

    public static boolean installPatch() {
        return false;
    }
}
