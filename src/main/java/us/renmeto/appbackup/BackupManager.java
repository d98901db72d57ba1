/*
 * Keeps two static lists shared by the whole app: packages installed on the device and APK backups
 * found in the backup folder. loadInstalledApps rebuilds both and marks an installed app and a
 * backup as hidden when they share package name and version code, and the other list methods edit
 * those same lists in place. Until loadInstalledApps has run, the getters return null and
 * addInstalledApp does nothing. A repeating alarm can start AutoBackupService, whose BackupTask
 * copies each installed APK into the backup folder, through the stored document tree on Lollipop
 * and later or by plain file copy otherwise.
 */
package us.renmeto.appbackup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import us.lanlelin.utils.AppPrefs;
import us.renmeto.h.Hashes;
import us.renmeto.image.DeviceUtils;
import us.renmeto.model.AppInfo;

public final class BackupManager {

    /**
     * Filled by loadInstalledApps and edited by addInstalledApp and removeInstalledApp; null until
     * the first load.
     */
    private static List<AppInfo> installedApps;
    /**
     * Rebuilt by loadBackupApps; backupApp, removeBackupApp and moveBackupApps edit the same
     * instance.
     */
    private static List<AppInfo> backupApps;
    public static String backupPath;
    public static boolean usesExternalStorage = false;

    static public void initBackupPath(Context context) {
        // API 19 and 20 both count as KitKat; on those the method returns at once and backupPath
        // keeps its prior value.
        boolean link = Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH;
        if (link)
            return;
        backupPath = BackupPathResolver.resolveBackupPath(context);
        if (backupPath != null) {
            // Before Lollipop a resolved path also sets usesExternalStorage; on Lollipop and later
            // the flag is left as it was and only the preference is written.
            if (!DeviceUtils.hasLollipop()) {
                usesExternalStorage = true;
                AppPrefs.init(context);
                AppPrefs.setBackupPath(backupPath, context);
            } else {

            /* Save the detected external folder as default backup path */

                AppPrefs.init(context);
                AppPrefs.setBackupPath(backupPath, context);
            }
        } else {
            usesExternalStorage = false;
        }
    }

    static public void scheduleBackup(int daysBetweenChecks, final Context c) {
        // The 24L makes the product long, so 30 days gives 2,592,000,000 ms instead of overflowing
        // int, whose limit is 2,147,483,647.
        final long time = daysBetweenChecks * 24L * 60 * 60 * 1000;
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(c,
                0,
                new Intent(c, AutoBackupService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The first run fires one full interval from now, then repeats at that interval, waking
        // the device if needed.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, time, pi);
    }

    static public void cancelBackup(final Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // Same request code 0 and same service intent as scheduleBackup, so this PendingIntent
        // matches the scheduled one and cancel removes that alarm.
        PendingIntent pi = PendingIntent.getService(c,
                0,
                new Intent(c, AutoBackupService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
    }

    @SuppressLint("NewApi")
    static public List<AppInfo> loadInstalledApps(boolean includeSysApps, final Context context) {
        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        installedApps = new ArrayList<AppInfo>(packs.size());
        Iterator<PackageInfo> itr = packs.iterator();
        Date date = new Date();
        long start_time = date.getTime();
        System.out.println("Start: " + start_time);
        // Backups are loaded before the loop so each installed package can be matched against
        // them.
        backupApps = loadBackupApps(context, pm);
        while (itr.hasNext()) {
            PackageInfo p = itr.next();
            ApplicationInfo appInfo = p.applicationInfo;
            // Every backup of an installed package counts as installed, whatever its version.
            if (backupApps != null)
                for (AppInfo appInfo1 : backupApps)
                    if (p.packageName.equalsIgnoreCase(appInfo1.getTitle()))
                        appInfo1.setInstalled(true);
            // FLAG_SYSTEM is bit value 1, so the mask equals 1 only for system apps; these are
            // skipped after the backup marking above, so their backups still count as installed.
            if (!includeSysApps && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                continue;
            // Field use in AppInfo: title holds the package name, packageName the version name,
            // count the version code, size a timestamp, rating the APK byte length, category that
            // length formatted, summary the timestamp formatted.
            AppInfo newInfo = new AppInfo();
            newInfo.setName(p.applicationInfo.loadLabel(pm).toString());
            newInfo.setTitle(p.packageName);
            newInfo.setPackageName(p.versionName);
            newInfo.setCount(p.versionCode);
            newInfo.setPath(p.applicationInfo.publicSourceDir);
            newInfo.setHidden(false);
            try {
                if (backupApps != null && backupApps.size() != 0)
                    for (AppInfo appInfo1 : backupApps) {
                        // The match needs the same package name, ignoring case, and the same
                        // version code; both entries become hidden, and the scan stops at the
                        // first match. An exception from a null field ends the scan for this app
                        // only.
                        if (appInfo1.getTitle().equalsIgnoreCase(newInfo.getTitle()) && appInfo1.getCount() == newInfo.getCount()) {
                            appInfo1.setHidden(true);
                            newInfo.setHidden(true);
                            break;
                        }
                    }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

            newInfo.setSize(p.lastUpdateTime);
            newInfo.setSummary(Hashes.formatDate(newInfo.getSize()));
            // File.length gives 0 if the APK cannot be read, which then shows as a zero size.
            newInfo.setRating(new File(newInfo.getPath()).length());
            newInfo.setCategory(Formatter.formatFileSize(context, (long) newInfo.getRating()));
            CharSequence description = p.applicationInfo.loadDescription(pm);
            newInfo.setDescription(description != null ? description.toString() : "");
            Log.e("new", "app loaded " + newInfo.getName());
            newInfo.setFavorite(false);
            installedApps.add(newInfo);
        }
        Date end = new Date();
        long end_time = end.getTime();
        System.out.println("End: " + end_time);
        // Elapsed wall time of the whole load, including the backup scan, is only logged.
        long elapsedTime = end_time - start_time;
        Log.e("time", "For - Elapsed time in milliseconds for for: " + elapsedTime);
        return installedApps;
    }

    private static List<AppInfo> loadBackupApps(final Context context, PackageManager pm) {
        AppPrefs.init(context);
        final String path = AppPrefs.getBackupPath(context);
        System.out.println(path);
        Uri uri = null;
        AppPrefs.init(context);
        uri = AppPrefs.getBackupTreeUri(context);
        boolean approved;
        approved = DeviceUtils.hasLollipop();
        // The document tree is read only on Lollipop or later, with a stored tree URI from the
        // external storage provider, and when the backup path is not directly writable; all other
        // cases list the folder as a plain file.
        if (approved && uri != null && !(new File(path).canWrite()) && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            /* Storage Access Framework */
            DocumentFile targetDocument = DocumentFile.fromTreeUri(context, uri);
            if (targetDocument.exists()) {
                // APKs are still parsed through the saved backup path plus each document's name,
                // so the tree URI and the backup path must name the same folder.
                DocumentFile[] list = targetDocument.listFiles();
                backupApps = new ArrayList<>(list.length);
                List<DocumentFile> files = Arrays.asList(list);
                for (DocumentFile file : files) {
                    if (file.getName() != null) {
                        System.out.println(file.getName());
                        if (file.getName().toLowerCase().endsWith(".apk")) {
                            AppInfo app = new AppInfo();
                            app.setPath(path + File.separator + file.getName());
                            System.out.println(app.getPath());
                            final PackageInfo packageInfo = pm.getPackageArchiveInfo(app.getPath(), 0);
                            if (packageInfo == null)
                                System.out.println(file.getName() + " null");
                            if (packageInfo != null) {
                                // getPackageArchiveInfo leaves the source paths unset; pointing
                                // them at the archive lets loadLabel read the label from the APK's
                                // own resources.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                    packageInfo.applicationInfo.sourceDir = app.getPath();
                                    packageInfo.applicationInfo.publicSourceDir = app.getPath();
                                }
                                app.setTitle(packageInfo.packageName);
                                app.setName(packageInfo.applicationInfo.loadLabel(pm).toString());
                                app.setPackageName(packageInfo.versionName);
                                app.setCount(packageInfo.versionCode);
                                app.setRating(new File(app.getPath()).length());
                                app.setCategory(Formatter.formatFileSize(context, (long) app.getRating()));
                                app.setSize(new File(app.getPath()).lastModified());
                                app.setSummary(Hashes.formatDate(app.getSize()));
                                Log.e("new", "app loaded " + app.getName());
                                app.setFavorite(false);
                                app.setHidden(false);
                                backupApps.add(app);
                            }
                        }
                    }
                }

            }

        } else {
            // In either branch, a missing folder or tree leaves backupApps unrebuilt and returns
            // the previous list, which may be null.
            final File file = new File(path);
            if (file.exists()) {
                final String[] files = file.list();
                // list returns null when the path is not a readable directory; an empty list is
                // returned then, without replacing backupApps.
                if (files == null) {
                    return new ArrayList<>();
                }
                backupApps = new ArrayList<>(files.length);
                List<String> backupFiles = Arrays.asList(files);
                for (String fileStr : backupFiles) {
                    // The extension test ignores case, so "Maps 1.0.APK" is accepted; files the
                    // package parser rejects are skipped below.
                    if (!fileStr.toLowerCase().endsWith(".apk")) {
                        continue;
                    }
                    AppInfo app = new AppInfo();
                    app.setPath(path + "/" + fileStr);
                    final PackageInfo packageInfo = pm.getPackageArchiveInfo(app.getPath(), 0);
                    if (packageInfo == null)
                        continue;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        packageInfo.applicationInfo.sourceDir = app.getPath();
                        packageInfo.applicationInfo.publicSourceDir = app.getPath();
                    }
                    app.setTitle(packageInfo.packageName);
                    app.setName(packageInfo.applicationInfo.loadLabel(pm).toString());
                    app.setPackageName(packageInfo.versionName);
                    app.setCount(packageInfo.versionCode);
                    app.setRating(new File(app.getPath()).length());
                    app.setCategory(Formatter.formatFileSize(context, (long) app.getRating()));
                    app.setSize(new File(app.getPath()).lastModified());
                    app.setSummary(Hashes.formatDate(app.getSize()));
                    Log.e("new", "app loaded " + app.getName());
                    app.setFavorite(false);
                    app.setHidden(false);
                    backupApps.add(app);
                }

            }
        }
        return backupApps;
    }

    static public List<AppInfo> getInstalledApps() {
        return installedApps;
    }

    static public List<AppInfo> getBackupApps() {
        return backupApps;
    }

    static public void removeInstalledApp(String title) {
        if (installedApps != null)
            for (int i = 0; i < installedApps.size(); i++) {
                // Decrementing i after remove makes the loop check the entry that shifted into the
                // freed slot, so every case-insensitive match is removed.
                if (installedApps.get(i).getTitle().equalsIgnoreCase(title))
                    installedApps.remove(i--);
            }
    }

    /**
     * Records a backup in the in-memory list only; the APK itself is written by BackupTask.
     */
    static public void backupApp(AppInfo app, Context context) {
        app.setFavorite(false);
        // Clearing favorite drops the row's check mark even when nothing else changes; a hidden
        // app already has a backup at this version, so no second entry is added.
        if (app.isHidden())
            return;
        app.setHidden(true);
        AppPrefs.init(context);
        String path = AppPrefs.getBackupPath(context);
        AppInfo newInfo = new AppInfo(app);
        newInfo.setInstalled(true);
        // The path follows BackupTask's naming, "<label> <version>.apk", for example "Maps
        // 10.2.apk" inside the backup folder.
        newInfo.setPath(path + "/" + app.getName() + " " + app.getPackageName() + ".apk");
        // File.lastModified returns 0 while the file does not exist yet, so the date reflects the
        // copy only if it is already written.
        newInfo.setSize(new File(newInfo.getPath()).lastModified());
        newInfo.setSummary(Hashes.formatDate(newInfo.getSize()));
        System.out.println(path + "/" + app.getName() + " " + app.getPackageName() + ".apk");
        if (backupApps == null)
            backupApps = new ArrayList<AppInfo>();
        backupApps.add(newInfo);
    }

    static public void removeBackupApp(AppInfo app) {
        if (backupApps != null)
            backupApps.remove(app);
    }

    static public void moveBackupApps(String path, Context context) {
        if (backupApps != null) {
            for (AppInfo app : backupApps) {
                // Only the stored paths change to the new folder, using the same "<name>
                // <version>.apk" pattern; no file is touched here.
                app.setPath(path + "/" + app.getName() + " " + app.getPackageName() + ".apk");
                System.out.println(app.getPath());
            }
        }
        // Announces the change with an empty package name extra to any receiver of the ".BACKUP"
        // action.
        final Intent intent = new Intent(".BACKUP");
        intent.putExtra("pkgname", "");
        context.sendBroadcast(intent);
    }

    public static void showMoveFailureDialog(final String failedAppString, final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        String message = "Failed to Move Following Backup Apps:-" + "\n" + failedAppString + "\n" +
                "\n" +
                "Possible Causes are:-" + "\n" +
                "1.Check your sdcard has space to save apps or it is inserted and mounted" + "\n";
        alertDialog.setTitle("Unable to Move");
        alertDialog.setMessage(message);
        alertDialog.setCancelable(true);
        // The positive button opens a mail chooser whose body is the list of failed apps.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Report to Dev", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent i1 = new Intent(Intent.ACTION_SEND);
                i1.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                i1.putExtra(Intent.EXTRA_SUBJECT, "Unable to Move Apps");
                i1.putExtra(Intent.EXTRA_TEXT, failedAppString);
                i1.setType("text/html");
                context.startActivity(Intent.createChooser(i1, "Send Mail"));
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        alertDialog.show();
    }

    public static void showPathErrorDialog(final String chosenPath, final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Unable to Set Backup Path");
        alertDialog.setMessage("This Folder doesnt provide write access to App:-" + "\n" +
                "\n" + "Possible Causes are:-" + "\n" +
                "1.If u have kitkat and selected a external storage Folder then please select" +
                "a internal storage folder as app cant write to external sdcard in kitkat" + "\n"
                + "2.If u mounted your phone on pc via media storage then please unplug it to allow app write access ");
        alertDialog.setCancelable(true);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Report to Dev", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent i1 = new Intent(Intent.ACTION_SEND);
                i1.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                i1.putExtra(Intent.EXTRA_SUBJECT, "Unable to Set Backup Path");
                // The rejected folder path becomes the mail body, so the report names the folder
                // that failed.
                i1.putExtra(Intent.EXTRA_TEXT, chosenPath);
                i1.setType("text/html");
                context.startActivity(Intent.createChooser(i1, "Send Mail"));
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        alertDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void startBackupTask(final Service service) {
        // From Honeycomb on, execute runs tasks one at a time, so the thread pool executor is
        // named to run this copy alongside other tasks.
        if (DeviceUtils.hasHoneycomb())
            new BackupTask(service).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new BackupTask(service).execute();
    }

    public static void addInstalledApp(String packageName, Context context) {
        // Does nothing before the first loadInstalledApps; an existing entry for the same package
        // stays in the list, and removeInstalledApp clears it.
        if (installedApps == null)
            return;
        PackageManager pm = context.getPackageManager();

        ApplicationInfo info = null;
        try {
            // Either lookup failing, for example for a package name not on the device, ends the
            // method without adding anything.
            info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null)
            return;

        AppInfo newInfo = new AppInfo();
        PackageInfo p = null;
        try {
            p = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (p == null)
            return;
        newInfo.setTitle(p.packageName);
        newInfo.setPath(p.applicationInfo.publicSourceDir);
        newInfo.setRating(new File(newInfo.getPath()).length());
        newInfo.setCategory(Formatter.formatFileSize(context, (long) new File(newInfo.getPath()).length()));
        newInfo.setName(p.applicationInfo.loadLabel(pm).toString());
        newInfo.setPackageName(p.versionName);
        newInfo.setCount(p.versionCode);
        // lastUpdateTime exists only on API levels above Froyo; older devices fall back to the APK
        // file's modification time.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            newInfo.setSize(p.lastUpdateTime);
        else
            newInfo.setSize(new File(newInfo.getPath()).lastModified());
        newInfo.setSummary(Hashes.formatDate(newInfo.getSize()));
        Log.e("new", "app loaded " + newInfo.getName());
        newInfo.setFavorite(false);
        newInfo.setHidden(false);
        try {
            if (backupApps != null && backupApps.size() != 0)
                for (AppInfo appInfo1 : backupApps) {
                    // Same package-and-version-code match as in loadInstalledApps, so a backup of
                    // exactly this version marks both entries hidden.
                    if (appInfo1.getTitle().equalsIgnoreCase(newInfo.getTitle()) && appInfo1.getCount() == newInfo.getCount()) {
                        appInfo1.setHidden(true);
                        newInfo.setHidden(true);
                        break;
                    }
                }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        newInfo.markSeen();
        installedApps.add(newInfo);
    }

    /**
     * Runs backupAllApps off the main thread and stops the given service once it finishes.
     */
    public static final class BackupTask extends AsyncTask<Object, Object, Object> {

        Service service;
        /**
         * Reset at the start of each run; counts packages whose plain file copy failed.
         */
        int failureCount;
        String statusText;

        public BackupTask(Service service) {
            this.service = service;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object... objects) {
            backupAllApps();
            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] objects) {
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread after every package has been tried, so the service stops
            // only when the whole copy is done.
            service.stopSelf();
        }

        private Void backupAllApps() {
            statusText = "";
            failureCount = 0;
            PackageManager pm = service.getPackageManager();
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            // No system-app filter is applied here, so every installed package is copied.
            for (PackageInfo pack : packs) {
                File sourceFile = new File(pack.applicationInfo.publicSourceDir);
                // The name is "<label> <versionName>.apk", for example label "Maps" and version
                // "10.2" give "Maps 10.2.apk", so a new version gets a new file while the same
                // version overwrites the old one.
                String baseName = String.format("%s %s.apk", pack.applicationInfo.loadLabel(pm).toString(), pack.versionName);
                boolean done = false;
                // A local flag, separate from the static field of the same name, true on Lollipop
                // and later.
                boolean usesExternalStorage = DeviceUtils.hasLollipop();
                if (usesExternalStorage) {
                    AppPrefs.init(service);
                    final Uri uri = AppPrefs.getBackupTreeUri(service);
                    if (uri != null) {
                        try {
                            AppPrefs.init(service);
                            final Uri parentDocUri = AppPrefs.getBackupTreeUri(service);
                            DocumentFile parentFile = DocumentFile.fromTreeUri(service, parentDocUri);
                            // Reusing an existing document keeps createFile from adding a renamed
                            // duplicate next to it.
                            DocumentFile destFile = parentFile.findFile(baseName);
                            if (destFile == null)
                                destFile = parentFile.createFile("application/vnd.android.package-archive", baseName);
                            // "wt" truncates an earlier, longer copy; all three close on failure too.
                            try (ParcelFileDescriptor parcelFileDescriptor = service.getContentResolver().openFileDescriptor(destFile.getUri(), "wt");
                                 FileInputStream in = new FileInputStream(sourceFile);
                                 FileOutputStream out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {
                                // Copies the whole source APK in one channel transfer starting at
                                // offset 0.
                                out.getChannel().transferFrom(in.getChannel(), 0, in.getChannel().size());
                            }
                            done = true;
                            AppPrefs.init(service);
                            String folder = AppPrefs.getBackupPath(service);
                            String finalpath = folder + "/" + baseName;
                            final String text = String.format("app has been saved as %s", finalpath);
                            // This runs on a worker thread; toasts must be shown from the main thread
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(service, text, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                            // After a failure in the document tree the package is skipped, with no
                            // plain file fallback and no increment of failureCount.
                            continue;
                        }
                    }
                }
                // Reached before Lollipop, or when no tree URI is stored; copies into the backup
                // path with ordinary file streams.
                if (!done) {
                    AppPrefs.init(service);
                    final String path = AppPrefs.getBackupPath(service);
                    System.out.println(path);
                    File path1 = new File(path);
                    File originFile = new File(path1, baseName);
                    try {
                        File dest_dir = originFile.getParentFile();
                        // Missing parent folders are created first; if that fails, the IOException
                        // is counted as a failure for this package.
                        if (dest_dir != null)
                            if (!dest_dir.exists() && !dest_dir.mkdirs())
                                throw new IOException("Cannot create dir " + dest_dir.getAbsolutePath());
                        try (FileInputStream in = new FileInputStream(sourceFile);
                             FileOutputStream out = new FileOutputStream(originFile)) {
                            out.getChannel().transferFrom(in.getChannel(), 0, in.getChannel().size());
                        }
                    } catch (IOException | NullPointerException e) {
                        failureCount++;
                    }
                }
            }


            // The Void result is unused; the task's own result is always null as well.
            return null;
        }
    }


}
