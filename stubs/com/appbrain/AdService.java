/*
 * Stand-in for the AppBrain ad SDK (not served by any registry): the ads shown after an action,
 * which show nothing.
 */
package com.appbrain;

import android.content.Context;

public final class AdService {
    /**
     * Always returns false and shows nothing, where AppBrain may show an interstitial.
     */
    public boolean maybeShowInterstitial(Context context) {
        return false;
    }
}
