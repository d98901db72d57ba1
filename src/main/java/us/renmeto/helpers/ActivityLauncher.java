/*
 * Forwards an intent to Activity.startActivity without catching anything.
 */
package us.renmeto.helpers;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity; ActivityNotFoundException reaches the caller.
 */
public final class ActivityLauncher {

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
