/*
 * Builds the list screens' MaterialDialog prompts through one private helper and fires the system
 * requests for uninstalling apps and for storage access. Each public dialog method fixes the
 * title, message and button labels, then passes on the caller's ConfirmCallback. That callback
 * receives whichever button was pressed, and callers compare the DialogAction themselves.
 * deleteApps and requestStoragePermission hand off to the platform and return at once.
 */
package us.lanlelin.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import us.renmeto.appbackup.R;
import us.renmeto.model.AppInfo;

/**
 * Confirm and error dialogs of the lists, the uninstall of selected apps and the storage
 * permission request.
 */
public final class PermissionUtils {
    /**
     * Request code given to requestPermissions; the activity's permission result callback receives
     * it back, which lets it recognise this request.
     */
    private static final int STORAGE_REQUEST = 1;

    public interface ConfirmCallback {
        void onConfirm(DialogAction which);
    }

    /**
     * A null negative leaves the dialog with one button, and a null callback means a press only
     * dismisses it.
     */
    private static void show(Activity activity, CharSequence title, String content,
                             CharSequence positive, CharSequence negative, final ConfirmCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(title).content(content).positiveText(positive);
        if (negative != null) {
            builder.negativeText(negative);
        }
        if (callback != null) {
            // onAny reports every button, including negative, so the callback must check which
            // before acting.
            builder.onAny(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    callback.onConfirm(which);
                }
            });
        }
        builder.show();
    }

    public static void showConfirm(Activity activity, ConfirmCallback callback) {
        show(activity, activity.getText(R.string.delete), "Delete the selected backups?",
                activity.getText(R.string.alert_dialog_ok), activity.getText(R.string.alert_dialog_cancel), callback);
    }

    /**
     * Lists the apps whose backup failed; the negative button reloads.
     */
    public static void showErrorDialog(Activity activity, String errorLog, ConfirmCallback callback) {
        // Reload is the negative action, so callers see DialogAction.NEGATIVE when the user picks
        // it.
        show(activity, "Unable to back up", "Failed to back up:\n" + errorLog,
                activity.getText(R.string.alert_dialog_ok), "Reload", callback);
    }

    public static void showErrorLog(Activity activity, String errorLog) {
        show(activity, "Unable to move", "Failed to move:\n" + errorLog,
                activity.getText(R.string.alert_dialog_ok), null, null);
    }

    public static void showRestoreDialog(Activity activity, String folder, ConfirmCallback callback) {
        show(activity, activity.getText(R.string.restore),
                "Move the apps waiting in " + folder + " into the backup folder?",
                activity.getText(R.string.alert_dialog_ok), activity.getText(R.string.alert_dialog_cancel), callback);
    }

    /**
     * Asks to uninstall each selected (favorite) app.
     */
    public static void deleteApps(Activity activity, List<AppInfo> apps) {
        // Each selected app starts its own uninstall activity, so several favorites queue several
        // system prompts. An empty list, or one with no favorites, does nothing.
        for (AppInfo app : apps) {
            if (app.isFavorite()) {
                // getTitle is used as the package name in the package: URI.
                activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.getTitle())));
            }
        }
    }

    public static void requestStoragePermission(Activity activity) {
        // The answer arrives later, in the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
    }
}
