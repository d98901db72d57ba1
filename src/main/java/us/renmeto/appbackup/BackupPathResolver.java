package us.renmeto.appbackup;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.regex.Pattern;

import us.renmeto.image.DeviceUtils;

public final class BackupPathResolver {

    final static Pattern slashPattern = Pattern.compile("/");

    @SuppressWarnings("deprecation")
    public static String resolveBackupPath(final Context context) {
        if (!DeviceUtils.hasHoneycomb()) // gingerbread
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean marshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M; // marshmallow or up
        if (marshmallow) {
            return DeviceUtils.getExternalSdCardPath(context);
        }
        String secondaryStorage = System.getenv("SECONDARY_STORAGE"); // below Marshmallow
        if (TextUtils.isEmpty(secondaryStorage) && DeviceUtils.hasLollipop())
            return DeviceUtils.getExternalSdCardPath(context);
        // The variable may list several mount points joined by the path separator; the first one
        // is used.
        return TextUtils.isEmpty(secondaryStorage) ? secondaryStorage : secondaryStorage.split(File.pathSeparator)[0];
    }
}
