// Stand-in for the consent SDK's ConsentInformation (com.google.ads.consent): there is no consent server here.
// An update answers later on the main thread with the status set by setStatus (UNKNOWN until set);
// the request location counts as in the EEA only after setLocationInEea(true).
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;
    private static ConsentStatus status = ConsentStatus.UNKNOWN;
    private static boolean locationInEea = false;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public static void setStatus(ConsentStatus consentStatus) {
        status = consentStatus;
    }

    public static void setLocationInEea(boolean inEea) {
        locationInEea = inEea;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus answer = status;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(answer);
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return locationInEea;
    }
}
