/*
 * Stand-in for the Batch promo-code service (not served by any registry). There is no server, so
 * every code is refused: the app stays unpaid.
 */
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

public final class Batch {

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static final class Unlock {
        private static BatchUnlockListener unlockListener;

        public static void setUnlockListener(BatchUnlockListener listener) {
            unlockListener = listener;
        }

        /**
         * Refuses every code at once with INVALID_CODE, where Batch itself checks codes with its
         * server.
         */
        public static void redeemCode(String code, BatchCodeListener listener) {
            listener.onRedeemCodeFailed(code, FailReason.INVALID_CODE, new CodeErrorInfo());
        }
    }
}
