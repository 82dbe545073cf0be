package com.zenrevan.call.billing;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.zenrevan.call.device.DeviceId;

/**
 * Registration from the about screen: copies the device id, the key a license is registered under.
 */
public class RegistrationAction {

    public static void run(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("device id", DeviceId.getDeviceId()));
    }
}
