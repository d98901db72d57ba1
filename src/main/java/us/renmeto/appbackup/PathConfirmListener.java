/*
 * Handles the OK button of the dialog that asks for the external SD card root when none is saved.
 * It checks that the typed text names an existing directory, saves it as the card root, and joins
 * it with the folder picked in the document tree. If that path differs from the saved backup path
 * and the picked tree is readable and writable, it stores the path and tree URI and asks the
 * activity to move existing backups.
 */
package us.renmeto.appbackup;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.widget.EditText;

import java.io.File;

import us.lanlelin.utils.AppPrefs;
import us.renmeto.helpers.ToastUtils;

/**
 * SettingsFragment.onActivityResult captures all five values when it shows the prompt;
 * documentFile and uri describe the picked tree, and subPath is the folder part of its ID.
 */
final class PathConfirmListener implements DialogInterface.OnClickListener {
    final SettingsActivity.SettingsFragment fragment;
    final EditText text;
    final String subPath;
    final DocumentFile documentFile;
    final Uri uri;

    PathConfirmListener(SettingsActivity.SettingsFragment fragment, EditText text, String subPath, DocumentFile documentFile, Uri uri) {
        this.fragment = fragment;
        this.text = text;
        this.subPath = subPath;
        this.documentFile = documentFile;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String sdpath = text.getText().toString();
        if (sdpath != null) {
            final File f = new File(sdpath);

            // Input that is not an existing directory gets the invalid-path toast and changes
            // nothing.
            if (f.exists() && f.isDirectory()) {


                AppPrefs.getInstance(fragment.activity);
                // The root is saved once it is a real directory, even when the backup path below
                // turns out unchanged or unusable, so later picks on this card build their path
                // from it.
                AppPrefs.setSdCardRoot(sdpath, fragment.activity);


                String newPath = "";
                // Example: root /storage/sdcard1 and subPath Backup give /storage/sdcard1/Backup;
                // a root that already ends in the separator gets no second one.
                if (sdpath.endsWith(File.separator))
                    newPath = sdpath + subPath;
                else
                    newPath = sdpath + File.separator + subPath;

                AppPrefs.getInstance(fragment.activity);
                String oldPath = AppPrefs.getBackupPath(fragment.activity);
                if (oldPath == null) {
                    oldPath = "";
                }

                // The comparison ignores case, so a path that differs only in letter case leaves
                // settings and files untouched.
                if (!newPath.equalsIgnoreCase(oldPath)) {


                    if (documentFile.exists() && documentFile.canRead() && documentFile.canWrite()) {

                        AppPrefs.getInstance(fragment.activity);
                        AppPrefs.setBackupPath(newPath, fragment.activity);


                        AppPrefs.getInstance(fragment.activity);
                        AppPrefs.setTreeUri(uri, fragment.activity);

                        ((SettingsActivity) fragment.activity).moveApps(oldPath, newPath);

                    } else
                        BackupManager.showPathErrorDialog(newPath, fragment.activity);

                }
            } else
                ToastUtils.showToast(fragment.activity, R.string.invalid_path_selected);


        } else {
            ToastUtils.showToast(fragment.activity, R.string.invalid_path_selected);
        }


    }
}
