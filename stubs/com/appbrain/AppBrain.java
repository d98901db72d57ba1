/*
 * Stand-in for the AppBrain ad SDK (not served by any registry): its start-up and the ad service.
 */
package com.appbrain;

import android.content.Context;

public final class AppBrain {
    private static final AdService ads = new AdService();

    /**
     * Empty here, unlike AppBrain's init, which starts its SDK.
     */
    public static void init(Context context) {
    }

    public static AdService getAds() {
        return ads;
    }
}
