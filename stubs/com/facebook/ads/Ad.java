package com.facebook.ads;

/* Stand-in for the ad network (not rebuilt here): ads fill at once, nothing is fetched. */
public interface Ad {
}
