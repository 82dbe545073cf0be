// Stand-in for the AdMob mediation adapter (com.google.ads.mediation.admob): only its class names the extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
