/*
 * Unlocks the pro features by writing proversion to AppPrefs when the given package's signature
 * matches this app's. A mismatch or a missing package leaves any earlier value untouched.
 */
package us.renmeto;

import android.app.Activity;
import android.content.pm.PackageManager;

import us.lanlelin.utils.AppPrefs;

/**
 * The pro-version check: the paid pro package, installed and signed with this app's key, unlocks
 * the pro features.
 */
public final class PromoHelper {

    public static void checkProApp(Activity activity, String proPackage) {
        PackageManager pm = activity.getPackageManager();
        if (pm.checkSignatures(activity.getPackageName(), proPackage) == PackageManager.SIGNATURE_MATCH) {
            AppPrefs.getInstance(activity).setBoolean("proversion", true);
        }
    }
}
