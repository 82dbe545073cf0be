// Stand-in for the AdMob SDK's MobileAds (com.google.android.gms.ads): there is no ad service to start here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
