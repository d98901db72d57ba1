/*
 * Wraps the application's default SharedPreferences behind one shared instance and a set of static
 * accessors. init and getInstance keep a single AppPrefs bound to the application context and
 * rebuild it when a different application context arrives. The static helpers all go through
 * prefs(context), so each call also refreshes that binding. Writes use apply, which updates the
 * in-memory values at once and queues the disk write.
 */
package us.lanlelin.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

/**
 * The app's stored values. They live in the default SharedPreferences, which the settings screen
 * writes, so what it sets is read here.
 */
public final class AppPrefs {
    private static final String BACKUP_PATH = "scanpath";
    private static final String TREE_URI = "tree_uri";
    private static final String SDCARD_ROOT = "sdcard_root";

    /**
     * Shared across the process; only init replaces it, and only when the incoming application
     * context differs from the stored one.
     */
    private static AppPrefs instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Binds the shared instance to the application of the given context.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        // The comparison is by reference against the application context, so repeated calls from
        // any activity of the same app reuse the instance.
        if (instance == null || instance.context != app) {
            instance = new AppPrefs(app);
        }
    }

    public static AppPrefs getInstance(Context context) {
        init(context);
        return instance;
    }

    /**
     * Every static accessor comes through here, so each one gets init's rebinding and needs no
     * separate init call first.
     */
    private static SharedPreferences prefs(Context context) {
        return getInstance(context).prefs;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * The backup folder: the one the user chose, else a folder under external storage.
     */
    public static String getBackupPath(Context context) {
        // The default is built on each call and never stored, so hasBackupPath stays false until
        // setBackupPath runs.
        return prefs(context).getString(BACKUP_PATH,
                Environment.getExternalStorageDirectory() + "/AppBackup");
    }

    /**
     * Tells whether a folder was ever saved; getBackupPath always returns a value, so it can't
     * answer this.
     */
    public static boolean hasBackupPath(Context context) {
        return prefs(context).contains(BACKUP_PATH);
    }

    public static void setBackupPath(String path, Context context) {
        prefs(context).edit().putString(BACKUP_PATH, path).apply();
    }

    /**
     * The granted document tree of the backup folder, or null.
     */
    public static Uri getBackupTreeUri(Context context) {
        String uri = prefs(context).getString(TREE_URI, null);
        // A missing key yields null, not an empty Uri.
        return uri == null ? null : Uri.parse(uri);
    }

    public static void setTreeUri(Uri uri, Context context) {
        // uri must not be null, because toString is called on it.
        prefs(context).edit().putString(TREE_URI, uri.toString()).apply();
    }

    public static void clearTreeUri(Context context) {
        prefs(context).edit().remove(TREE_URI).apply();
    }

    /**
     * The root folder of the secondary card, as the user entered it, or null.
     */
    public static String getSdCardRoot(Context context) {
        return prefs(context).getString(SDCARD_ROOT, null);
    }

    public static void setSdCardRoot(String path, Context context) {
        prefs(context).edit().putString(SDCARD_ROOT, path).apply();
    }

    /**
     * Checks the live runtime permission, not a stored value, so a grant or revoke made in system
     * settings shows up here.
     */
    public static boolean isStorageAllowed(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only while a tree Uri is stored; clearTreeUri turns it back to false.
     */
    public boolean isAccessGranted() {
        return getBackupTreeUri(context) != null;
    }

    /**
     * List (true) or grid view of the Backup tab.
     */
    public boolean isDescending() {
        return prefs.getBoolean("backup", true);
    }

    /**
     * List (true) or grid view of the Restore tab.
     */
    public boolean isSimpleView() {
        return prefs.getBoolean("restore", true);
    }

    /**
     * Whether a tap starts the selection action mode, not only a long press.
     */
    public boolean isSelectionMode() {
        return prefs.getBoolean("selection_mode", false);
    }

    /**
     * Whether APKs waiting in the restore folder are offered for import.
     */
    public boolean isRestoreEnabled() {
        return prefs.getBoolean("restore_enabled", true);
    }
}
