/*
 * Stand-in for Google Mobile Ads' AdListener (not served by any registry here): the events the
 * stand-in InterstitialAd reports.
 */
package com.google.android.gms.ads;

/**
 * Lacks the real class's onAdLoaded.
 */
public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
