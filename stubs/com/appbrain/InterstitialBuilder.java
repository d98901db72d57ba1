/*
 * Stand-in for the AppBrain ad SDK (not served by any registry): the exit interstitial, which
 * shows nothing and reports that it was not shown.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public final class InterstitialBuilder {

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setAdId(AdId adId) {
        return this;
    }

    public InterstitialBuilder setFinishOnExit(Activity activity) {
        return this;
    }

    /**
     * Never shows an ad and always returns false, unlike AppBrain.
     */
    public boolean show(Context context) {
        return false;
    }
}
