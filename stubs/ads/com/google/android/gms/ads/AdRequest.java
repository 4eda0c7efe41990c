/* Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): the called members only. */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
