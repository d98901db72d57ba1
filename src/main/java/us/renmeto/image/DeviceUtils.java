/*
 * Answers platform questions with SDK_INT checks against named version codes, and finds a
 * removable volume's root from the app's external files folders. shouldForceOverflowMenu and
 * isLegacyDevice are built from hasHoneycomb and hasLollipop.
 */
package us.renmeto.image;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * Platform version checks and the removable storage root.
 */
public final class DeviceUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * The document-tree (storage access) branches need Lollipop.
     */
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Devices from Honeycomb up to KitKat may have a menu key that hides the overflow button.
     */
    public static boolean shouldForceOverflowMenu() {
        return hasHoneycomb() && !hasLollipop();
    }

    public static boolean isLegacyDevice() {
        return !hasHoneycomb();
    }

    /**
     * The root of the first removable volume, such as "/storage/1234-5678", or null when the
     * device has none.
     */
    public static String getExternalSdCardPath(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // Index 0 is the primary shared storage, so the search starts at 1. An entry can be null
        // when its volume is not available.
        for (int n = 1; n < dirs.length; n++) {
            if (dirs[n] != null) {
                String path = dirs[n].getAbsolutePath();
                int cut = path.indexOf("/Android/data");
                // Cutting at /Android/data turns /storage/1234-5678/Android/data/<pkg>/files into
                // /storage/1234-5678. A path without that segment, or one starting with it (cut
                // 0), is returned whole.
                return cut > 0 ? path.substring(0, cut) : path;
            }
        }
        return null;
    }
}
