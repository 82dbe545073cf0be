// Stand-in for the AdMob SDK's native ad view (com.google.android.gms.ads.formats): no ads are served here.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    public UnifiedNativeAdView(Context context) {
        super(context);
    }
}
