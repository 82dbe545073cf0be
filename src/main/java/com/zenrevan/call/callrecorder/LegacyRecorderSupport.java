package com.zenrevan.call.callrecorder;

import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.system.RootDetector;
import com.zenrevan.call.system.ShellSession;

/**
 * Legacy recording mode (audio source 100): a patch installed with root rights lets the platform
 * recorder capture the call's voice stream. Each step runs as root through ShellSession, so without
 * su every step reports failure.
 */
public class LegacyRecorderSupport {
    private static final String TAG = "LegacyRecorderSupport";
    private static final String PROPERTY = "persist.zenrevan.legacy_recorder";
    private static boolean recorderActive = false;

    public static boolean isSupported() {
        return RootDetector.isRooted();
    }

    /** True when the recording method setting selects the legacy mode. */
    public static boolean isLegacyModeEnabled() {
        return RecordingConfig.mapStatusCode(PrefsStore.getIntSettingL()) == 100;
    }

    public static boolean isRecorderActive() {
        return recorderActive;
    }

    /** Switches the patched recorder on or off; must not run on the main thread. */
    public static boolean setActive(boolean active) {
        if (!runAsRoot("setprop " + PROPERTY + (active ? " 1" : " 0"))) {
            return false;
        }
        recorderActive = active;
        return true;
    }

    public static boolean installPatch() {
        return runAsRoot("setprop " + PROPERTY + " 0");
    }

    private static boolean runAsRoot(String command) {
        try {
            ShellSession shell = ShellSession.getInstance(true);
            shell.execute(command);
            return shell.wasSuccessful();
        } catch (Exception e) {
            App.log(TAG, String.valueOf(e.getMessage()));
            return false;
        }
    }
}
