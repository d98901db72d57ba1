/*
 * Hands each start to BackupManager.startBackupTask and returns START_NOT_STICKY, so a run killed
 * by the system is not restarted unless the service is started again. onBind returns null, so
 * clients can't bind to it.
 */
package us.renmeto.appbackup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the schedule alarm: backs up every installed app, then stops itself.
 */
public final class AutoBackupService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BackupManager.startBackupTask(this);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
