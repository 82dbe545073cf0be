package com.zenrevan.call.callrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zenrevan.call.App;

/**
 * Hands the platform's phone-state broadcasts, and the number of an outgoing call, to the app's
 * CallStateMonitor (App.getCallStateMonitor()). Mode 4 marks an incoming call, 5 an outgoing one.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CallStateMonitor monitor = App.getInstance().getCallStateMonitor();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            monitor.setMode(5);
            monitor.setPhoneNumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            return;
        }
        // A ringing call while another is off hook is a waiting call: the monitor handles it itself.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
                && monitor.getPhoneState() != 1) {
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            monitor.setMode(4);
            // Android 9+ sends RINGING twice, one of them without the number.
            if (number != null || monitor.getPhoneState() == 0) {
                monitor.setPhoneNumber(number);
            }
        }
        monitor.onPhoneStateChanged(intent);
    }
}
