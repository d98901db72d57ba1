/*
 * Copies a newly installed app's APK as a backup when the "auto" preference is on. onReceive
 * reacts only to package-added broadcasts and looks up the package's source APK and label. It
 * copies the APK as "<label> <versionName>.apk" either into a Storage Access Framework document
 * tree (Lollipop and later, when AppPrefs holds a tree URI) or into the plain backup directory
 * from AppPrefs. A successful copy ends with a toast naming the file, and failures are only
 * printed as stack traces. isInsideDir keeps direct file copies within the backup directory, and
 * getAppLabel supplies the name part.
 */
package us.renmeto.appbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import us.lanlelin.utils.AppPrefs;
import us.renmeto.image.DeviceUtils;

public class PackageChangeReceiver extends BroadcastReceiver {
    /**
     * Read again from the default SharedPreferences on every broadcast, so no value carries over
     * between calls.
     */
    private boolean autoBackupEnabled = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // For a package broadcast the data URI looks like "package:com.example.app", and its
        // scheme-specific part is the package name.
        final String pkgName = intent.getData().getEncodedSchemeSpecificPart();
        // Together the two tests accept only ACTION_PACKAGE_ADDED, compared case-insensitively.
        // Updates that replace an installed app also arrive as this action, so they are backed up
        // too.
        if (!Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)
                && Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
            try {


                autoBackupEnabled = PreferenceManager.getDefaultSharedPreferences
                        (context).getBoolean("auto", false);

                if (autoBackupEnabled) {
                    String appLabel = getAppLabel(context, pkgName);
                    Log.e("new", "app installed '" + pkgName);


                    final PackageInfo info;
                    final PackageManager pm = context.getPackageManager();
                    try {
                        // If the package cannot be found, the method returns with no backup and no
                        // message.
                        info = pm.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
                    } catch (final PackageManager.NameNotFoundException e) {
                        return;
                    }
                    if (info != null) {

                        final String srcFile = info.applicationInfo.sourceDir;
                        // For example, label "Notes" and versionName "2.1" give "Notes 2.1.apk". A
                        // null versionName is formatted as "null", and a failed label lookup
                        // yields "(unknown) 2.1.apk".
                        final String dstFileName = String.format("%s %s.apk", appLabel, info.versionName);

                        if (DeviceUtils.hasLollipop()) {


                            // With a stored tree URI, the copy goes through DocumentFile and the
                            // content resolver instead of direct file paths.
                            if (AppPrefs.getInstance(context).getBackupTreeUri(context) !=
                                    null) {

                                try {
                                    final Uri uri = AppPrefs.getInstance(context).getBackupTreeUri
                                            (context);
                                    final DocumentFile file = DocumentFile.fromTreeUri(context,
                                            uri);
                                    final String backupname = dstFileName;
                                    // An existing document with the same name is reused, so
                                    // reinstalling the same version replaces the earlier backup
                                    // rather than adding a second file.
                                    DocumentFile backupfile = file.findFile(backupname);
                                    if (backupfile == null) {
                                        backupfile = file.createFile("application/vnd.android.package-archive", backupname);
                                    }
                                    // "wt" truncates an existing backup of the same name first;
                                    // the descriptor and streams are closed on failure too.
                                    try (ParcelFileDescriptor source = context.getContentResolver()
                                            .openFileDescriptor(backupfile.getUri(), "wt");
                                         FileInputStream inputStream = new FileInputStream(new File(srcFile));
                                         FileOutputStream outStream = new FileOutputStream(source
                                                 .getFileDescriptor())) {
                                        FileChannel inChannel = inputStream.getChannel();
                                        FileChannel outChannel = outStream.getChannel();
                                        // Copies inChannel.size() bytes, the whole APK, starting
                                        // at position 0 of the output.
                                        outChannel.transferFrom(inChannel, 0, inChannel.size());
                                    }

                                    // The toast shows the configured backup path plus the file
                                    // name, not the tree URI actually written to.
                                    final String path = String.format("%s/%s", AppPrefs.getInstance
                                            (context).getBackupPath(context), dstFileName);
                                    Toast.makeText(context, String.format("app has been saved as %s", path), Toast.LENGTH_SHORT).show();

                                } catch (IOException | NullPointerException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                // Without a tree URI, Lollipop devices fall back to the same
                                // direct file copy used before Lollipop below.
                                String dstDirPath = AppPrefs.getInstance(context).getBackupPath(context);

                                File dstDir = new File(dstDirPath);
                                File dst = new File(dstDir, dstFileName);
                                File file1 = new File(srcFile);
                                try {
                                    // The label can carry path parts. "../x" resolves outside
                                    // dstDir and is rejected here, while "A/B" stays inside and
                                    // gets subfolder A created by mkdirs below.
                                    if (!isInsideDir(dstDir, dst)) {
                                        throw new IOException("Invalid backup file name " + dstFileName);
                                    }
                                    final File parentFile = dst.getParentFile();
                                    // The parent directory is created only when missing. A failed
                                    // mkdirs raises an IOException, which is handled like any copy
                                    // failure.
                                    if (parentFile != null && !parentFile.exists() && !parentFile
                                            .mkdirs()) {
                                        throw new IOException("Cannot create dir " +
                                                parentFile.getAbsolutePath());
                                    }
                                    try (FileInputStream inputStream = new FileInputStream(file1);
                                         FileOutputStream outStream = new FileOutputStream(dst)) {
                                        FileChannel inChannel = inputStream.getChannel();
                                        FileChannel outChannel = outStream.getChannel();
                                        outChannel.transferFrom(inChannel, 0, inChannel.size());
                                    }
                                    final String path = String.format("%s/%s", dstDirPath, dstFileName);
                                    Toast.makeText(context, String.format("app has been saved as %s", path), Toast.LENGTH_SHORT).show();
                                } catch (final IOException e) {
                                    e.printStackTrace();


                                }
                            }
                        } else {
                            // Before Lollipop there is no document tree, so the APK is copied
                            // straight into the backup directory with the same checks as the
                            // branch above.
                            String dstDirPath = AppPrefs.getInstance(context).getBackupPath(context);

                            File dstDir = new File(dstDirPath);
                            File dst = new File(dstDir, dstFileName);
                            File file1 = new File(srcFile);
                            try {
                                if (!isInsideDir(dstDir, dst)) {
                                    throw new IOException("Invalid backup file name " + dstFileName);
                                }
                                final File parentFile = dst.getParentFile();
                                if (parentFile != null && !parentFile.exists() && !parentFile
                                        .mkdirs()) {
                                    throw new IOException("Cannot create dir " +
                                            parentFile.getAbsolutePath());
                                }
                                try (FileInputStream inputStream = new FileInputStream(file1);
                                     FileOutputStream outStream = new FileOutputStream(dst)) {
                                    FileChannel inChannel = inputStream.getChannel();
                                    FileChannel outChannel = outStream.getChannel();
                                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                                }
                                final String path = String.format("%s/%s", dstDirPath, dstFileName);
                                Toast.makeText(context, String.format("app has been saved as %s", path), Toast.LENGTH_SHORT).show();
                            } catch (final IOException e) {
                                e.printStackTrace();


                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any other exception raised inside the try, such as a PackageManager or AppPrefs
                // failure, is printed and does not propagate out of onReceive.
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended to
     * the base so that a sibling like "/sdcard/Backup2/x" is not counted as inside
     * "/sdcard/Backup". The directory itself also fails the test, because its canonical path lacks
     * the trailing separator.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Returns the label that PackageManager reports, or "(unknown)" when the package is not found.
     * GET_UNINSTALLED_PACKAGES also lets the lookup match packages that were uninstalled but kept
     * their data.
     */
    private static String getAppLabel(Context context, String pkgName) {
        PackageManager pManager = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pManager.getApplicationInfo(pkgName, PackageManager
                    .GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "(unknown)" below
        }

        String appName;
        if (appInfo != null) {
            appName = pManager.getApplicationLabel(appInfo).toString();
        } else {
            appName = "(unknown)";
        }

        return appName;
    }
}
