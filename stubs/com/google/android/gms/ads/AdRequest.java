/* Stand-in for Google Mobile Ads, which this machine cannot reach: only what the app calls. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
