/*
 * Stand-in for the AppBrain ad SDK (not served by any registry): the exit interstitial, which
 * shows nothing and reports that it was not shown.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public final class g_2 {
    private a_2 placement;
    private Activity finishOnExit;

    public static g_2 a() {
        return new g_2();
    }

    public g_2 a(a_2 placement) {
        this.placement = placement;
        return this;
    }

    public g_2 a(Activity finishOnExit) {
        this.finishOnExit = finishOnExit;
        return this;
    }

    public boolean a(Context context) {
        return false;
    }
}
