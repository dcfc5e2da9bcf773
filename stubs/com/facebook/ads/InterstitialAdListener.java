package com.facebook.ads;

/* Stand-in for the ad network (not rebuilt here): ads fill at once, nothing is fetched. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
