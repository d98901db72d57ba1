/*
 * Runs at main-screen start and seeds the backup folder only when none has been saved, so a folder
 * already stored is never overwritten.
 */
package us.renmeto;

import android.app.Activity;

import us.lanlelin.utils.AppPrefs;
import us.renmeto.appbackup.BackupManager;

/**
 * Start-up step of the main screen: on the first start the detected external folder becomes the
 * backup folder.
 */
public final class AppStartupHelper {

    public static void init(Activity activity) {
        if (!AppPrefs.hasBackupPath(activity)) {
            BackupManager.initBackupPath(activity);
        }
    }
}
