// Stand-in for Google Mobile Ads (an ad service, not rebuilt): no interstitial ever loads.
package com.google.android.gms.ads;

public class InterstitialAd {

    public boolean isLoaded() {
        // Always false in this stub, so no interstitial is ever shown; the real class returns true
        // once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
