/*
 * Runs the installed-app scan on a loader thread and caches the delivered list, so a restarted
 * loader hands back the same result without scanning again. loadInBackground reads
 * show_system_apps, asks BackupManager for the installed apps, then picks which list to return by
 * id. deliverResult stores the list in apps, and onStartLoading checks that cache before forcing a
 * load.
 */
package us.lanlelin.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import us.lanlelin.utils.AppPrefs;
import us.renmeto.appbackup.BackupManager;
import us.renmeto.model.AppInfo;

/**
 * Loads the installed apps (system apps only with the show_system_apps setting) and, as a side
 * effect, the backups. Id 2 delivers the backups, any other id the installed apps.
 */
public final class AppListLoader extends AsyncTaskLoader<List<AppInfo>> {
    private final int id;
    private List<AppInfo> apps;

    public AppListLoader(Context context, int id) {
        super(context);
        this.id = id;
    }

    @Override
    public List<AppInfo> loadInBackground() {
        boolean showSystemApps = AppPrefs.getInstance(getContext()).getBoolean("show_system_apps", false);
        // This call runs for every id, before the id check on the next line.
        List<AppInfo> installed = BackupManager.loadInstalledApps(showSystemApps, getContext());
        return id == 2 ? BackupManager.getBackupApps() : installed;
    }

    @Override
    public void deliverResult(List<AppInfo> data) {
        apps = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // apps is set only by deliverResult, so null here means nothing has been delivered yet,
        // and forceLoad starts the first background run.
        if (apps != null) {
            deliverResult(apps);
        } else {
            forceLoad();
        }
    }
}
