/*
 * Stand-in for the AppBrain ad SDK (not served by any registry): its start-up and the ads shown
 * after an action, which show nothing.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public final class d_2 {
    private static final d_2 ads = new d_2();

    public static void a(Context context) {
    }

    public static d_2 a() {
        return ads;
    }

    public boolean b(Activity activity) {
        return false;
    }
}
