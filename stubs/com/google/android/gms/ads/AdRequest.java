/*
 * Stand-in for Google Mobile Ads (not served by Maven Central): an ad request. Nothing is fetched.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
