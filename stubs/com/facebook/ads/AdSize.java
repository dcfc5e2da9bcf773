package com.facebook.ads;

/* Stand-in for the ad network (not rebuilt here): ads fill at once, nothing is fetched. */
public enum AdSize {
    /**
     * Only this size; the SDK's AdSize also defines others, such as BANNER_HEIGHT_90.
     */
    BANNER_HEIGHT_50(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
