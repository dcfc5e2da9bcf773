package com.facebook.ads;

/* Stand-in for the ad network (not rebuilt here): ads fill at once, nothing is fetched. */
public class AdError {
    private final String errorMessage;

    /**
     * Only a message; the SDK's AdError also carries an error code.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
