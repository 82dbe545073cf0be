/*
 * Decides whether to show a notice that recording is blocked on this device. The constructor
 * snapshots root status, recorder state and two preference flags. getBlockMessage then returns the
 * notice text or null, updating prompt preferences as it goes.
 */
package com.zenrevan.call.support;

import android.os.Build;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.callrecorder.LegacyRecorderSupport;
import com.zenrevan.call.system.RootDetector;

public class RootBlockCheck {

    private boolean rooted;
    private boolean recorderActive;
    private boolean blockEnabled;
    private boolean promptPending;

    public RootBlockCheck() {
        rooted = RootDetector.isRooted();
        recorderActive = LegacyRecorderSupport.isRecorderActive();
        blockEnabled = PrefsStore.isNonRootBlockEnabled();
        promptPending = PrefsStore.isPromptPending();
    }

    public String getBlockMessage() {
        // While fewer than two prompts have been counted and a prompt was pending at construction,
        // each call adds one to the count, clears the stored flag and returns null. The
        // promptPending field itself is not updated, so repeated calls on one instance keep taking
        // this branch until the count reaches 2.
        if ((PrefsStore.getPromptCount() < 2 && promptPending)) {
            PrefsStore.setPromptCount(PrefsStore.getPromptCount() + 1);
            PrefsStore.setPromptFlag(false);
            return null;
        }
        else {
            if (blockEnabled) {
                // The notice is returned only when blocking is enabled, the device is not rooted
                // and the recorder is active. It fills the manufacturer and model in upper case.
                if (!rooted) {
                    if (recorderActive) {
                        PrefsStore.setBlockNoticeFlag(false);
                        return App.getInstance().getString(R.string.non_root_blocked, Build.MANUFACTURER.toUpperCase(), Build.MODEL.toUpperCase());
                    }
                    else {
                        return null;
                    }
                }
            }
            return null;
        }
    }

}
