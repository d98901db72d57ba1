/*
 * Produces a Bitmap for an app icon, either from an APK file on disk or from an installed package,
 * using one shared instance. Both missing sources are reported as IOException, so callers deal
 * with a single failure type. A BitmapDrawable icon is returned as its own bitmap. Any other
 * drawable is painted onto a new ARGB_8888 bitmap of its intrinsic size.
 */
package us.renmeto.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;

/**
 * App icons as bitmaps, for the row images.
 */
public final class IconUtils {
    private static final IconUtils instance = new IconUtils();

    public static IconUtils getInstance() {
        return instance;
    }

    /**
     * @param key  an APK path (mode 1) or a package name (mode 0)
     * @throws IOException when there is no such APK or package
     */
    public Bitmap getIcon(Context context, String key, int mode) throws IOException {
        PackageManager pm = context.getPackageManager();
        Drawable icon;
        // Only mode 1 reads an archive; every other mode value treats the key as a package name.
        if (mode == 1) {
            PackageInfo info = pm.getPackageArchiveInfo(key, 0);
            // getPackageArchiveInfo returns null for a path that does not parse as a package.
            if (info == null) {
                throw new IOException("Not an APK: " + key);
            }
            // the icon is read from the archive itself
            info.applicationInfo.sourceDir = key;
            info.applicationInfo.publicSourceDir = key;
            icon = info.applicationInfo.loadIcon(pm);
        } else {
            try {
                icon = pm.getApplicationIcon(key);
            } catch (PackageManager.NameNotFoundException e) {
                // The lookup failure is wrapped so that callers only handle IOException.
                throw new IOException(e);
            }
        }
        if (icon instanceof BitmapDrawable) {
            // The returned bitmap belongs to the drawable and is not a copy.
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap rejects a width or
        // height of 0 or less, so each side is kept at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole canvas, so the drawable is scaled to fill the bitmap instead
        // of drawing at a zero size.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }
}
