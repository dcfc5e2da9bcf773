package com.facebook.ads;

/* Stand-in for the ad network (not rebuilt here): ads fill at once, nothing is fetched. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
