package com.zenrevan.call.device;

import android.provider.Settings;

import com.zenrevan.call.App;

/**
 * The phone's id (its Android id): the key of the license check, shown on the about screen.
 */
public class DeviceId {

    public static String getDeviceId() {
        return Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
