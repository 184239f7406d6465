// Stand-in for Google Mobile Ads (ad services are not rebuilt here and the SDK is not served): only what the app calls.
package com.google.android.gms.ads;

/** One ad request; the app builds it without targeting. */
public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
