package com.facebook.ads;

import android.content.Context;

/*
 * Stand-in for the ad network (not rebuilt here): loadAd() fills at once; show() on a loaded ad
 * reports it displayed and then dismissed, as a user closing it, and it is no longer loaded.
 */
public class InterstitialAd implements Ad {
    public int shows;
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * Context and placement ID are ignored; the SDK uses them to request the ad.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        if (listener != null) listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        shows++;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
    }
}
