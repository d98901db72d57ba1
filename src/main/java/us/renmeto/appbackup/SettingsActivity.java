/*
 * Hosts the settings screen and the logic that changes where apk backups are kept. A change starts
 * at the scan path preference: before Lollipop a directory dialog calls onDirectorySelected, and
 * from Lollipop on the system tree picker returns to the fragment's onActivityResult, which hands
 * an SD card with no saved root to PathConfirmListener. Each route that accepts a new path saves
 * it in AppPrefs and calls moveApps. The background task then copies the apk files out of the old
 * folder, through the stored tree URI when there is one, and either updates the path summary or
 * lists the failures. The task and the UI share the progress dialog and the static path
 * preference.
 */
package us.renmeto.appbackup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentManager;
import android.support.v4.preference.PreferenceFragment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import us.lanlelin.utils.AppPrefs;
import us.renmeto.StorageAccess;
import us.renmeto.image.DeviceUtils;
import us.renmeto.fragments.ThemePreferenceFragment;
import us.renmeto.helpers.ToastUtils;
import us.renmeto.model.AppInfo;

public class SettingsActivity extends us.renmeto.activities.SettingsActivity implements StorageAccess.StorageAccessListener {
    /**
     * MoveAppsTask.onPreExecute creates it and onPostExecute dismisses it; it is kept on the
     * activity so the inner task's UI callbacks can reach it.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setupToolbar();
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyColorFrom(this);


        // Ads load only when the proversion flag is false or missing, so pro users never make an
        // ad request.
        if (!AppPrefs.getInstance(this).getBoolean("proversion", false)) {
            AdView mAdView = (AdView) findViewById(R.id.ad);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
        }
        // The settings fragment fills the container without a back stack entry, so onBackPressed
        // sees a count of zero on this screen and leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // Home is not consumed here: after onBackPressed runs, the event still goes to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        int stackCount = fm.getBackStackEntryCount();

        if (stackCount == 0) {
            super.onBackPressed();
        } else {
            fm.popBackStack();

            // A count of one means this pop returns to the settings fragment from a pushed screen
            // such as the theme screen, so the settings title is restored.
            if (stackCount == 1) {
                setTitle(R.string.action_settings);

            }
        }
    }


    /**
     * Called by the pre-Lollipop storage dialog. A folder equal to the saved path, ignoring case,
     * changes nothing, and an unwritable one gets the path error dialog and keeps the old path. A
     * null saved path is turned into an empty string so the comparison and moveApps never get
     * null.
     */
    @Override
    public final void onDirectorySelected(File directory) {
        AppPrefs.getInstance(this);
        String oldPath = AppPrefs.getBackupPath(this);
        if (oldPath == null) {
            oldPath = "";
        }

        if (!oldPath.equalsIgnoreCase(directory.getAbsolutePath())) {
            if (directory.canWrite()) {
                AppPrefs.getInstance(this);
                AppPrefs.setBackupPath(directory.getAbsolutePath(), this);
                moveApps(oldPath, directory.getAbsolutePath());
            } else
                BackupManager.showPathErrorDialog(directory.getAbsolutePath(), this);
        }
    }

    /**
     * From Honeycomb on, AsyncTask defaults to a serial executor, so the thread pool is chosen
     * explicitly; older versions use plain execute. The task takes no AppInfo arguments, because
     * its paths come from the constructor.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected final void moveApps(String old, String newPath) {
        if (DeviceUtils.hasHoneycomb()) {
            MoveAppsTask moveAppsTask = new MoveAppsTask(old, newPath);
            moveAppsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AppInfo[0]);
        } else {
            new MoveAppsTask(old, newPath).execute(new AppInfo[0]);
        }
    }

    /**
     * Moves backups from sourcePath to destPath off the UI thread and reports percent progress.
     * Each run resets failedNames and failureCount before the move, and onPostExecute reads them
     * after the background work ends.
     */
    private final class MoveAppsTask extends AsyncTask<AppInfo, Integer, Void> {
        String sourcePath = "";
        String destPath = "";
        String failedNames;
        int failureCount;

        public MoveAppsTask(String sourcePath, String destPath) {
            super();
            this.sourcePath = sourcePath;
            this.destPath = destPath;
        }

        @Override
        protected final void onPreExecute() {
            progressDialog = new ProgressDialog(SettingsActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Moving Apps");
            // The dialog can't be cancelled, so it stays up while files are copied and deleted
            // from the old folder.
            progressDialog.setCancelable(false);
            progressDialog.show();


        }

        @Override
        protected final Void doInBackground(AppInfo... whatever) {
            return moveFiles();
        }

        @Override
        protected final void onPostExecute(Void whatever) {
            progressDialog.dismiss();
            // A single failure is enough to show the failure dialog and skip both the follow-up
            // move and the summary update, so the summary keeps its previous text.
            if (failureCount > 0) {
               BackupManager.showMoveFailureDialog(failedNames, SettingsActivity.this);

            } else {
                BackupManager.moveBackupApps(destPath, SettingsActivity.this);
                // scanPathPref is static so this task, which holds only the activity, can reach
                // the fragment's preference; SettingsFragment.onCreate sets it.
                SettingsFragment.scanPathPref.setSummary(destPath);
            }
        }

        @Override
        protected final void onProgressUpdate(Integer... numbers) {
            // Receives the percentage computed in moveFiles, from 0 to 100 for the horizontal bar.
            progressDialog.setProgress(numbers[0]);
        }

        private Void moveFiles() {
            failedNames = "";
            failureCount = 0;

            File source = new File(sourcePath);

            // A missing source folder moves nothing and counts no failure, so onPostExecute takes
            // the success branch.
            if (source.exists()) {

                File[] files = source.listFiles();


                // listFiles returns null when the path is not a readable directory; that case also
                // ends with no failures.
                if (files != null) {
                    final int len = files.length;
                    int count = 0;

                    for (File file : Arrays.asList(files)) {

                        if (!file.isDirectory()) {

                            // The match is a case-insensitive substring test, so a name like
                            // Foo.APK qualifies. Other files stay in place but still advance the
                            // progress count.
                            if (file.getName().toLowerCase().contains(".apk")) {
                                final String name = file.getName();
                                // set once the apk went through the granted document tree
                                boolean savedToTree = false;

                                // On Lollipop and later, a stored tree URI (saved for a removable
                                // card in onActivityResult) means the destination is written
                                // through the Storage Access Framework instead of a plain file
                                // path.
                                if (DeviceUtils.hasLollipop()) {
                                    AppPrefs.getInstance(SettingsActivity.this);
                                    if (AppPrefs.getBackupTreeUri(SettingsActivity.this) != null) {
                                        AppPrefs.getInstance(SettingsActivity.this);
                                        Uri uri = AppPrefs.getBackupTreeUri(SettingsActivity.this);

                                        DocumentFile fd = DocumentFile.fromTreeUri(SettingsActivity.this, uri);
                                        // createFile can return null, and then fd.getUri() throws
                                        // the NullPointerException caught below, which counts as
                                        // this file's failure; the MIME type marks the new
                                        // document as an apk.
                                        fd = fd.createFile("application/vnd.android.package-archive", name);
                                        // The descriptor and streams are closed on failure too.
                                        try (ParcelFileDescriptor pfd = SettingsActivity.this.getContentResolver().openFileDescriptor((fd.getUri()), "w");
                                             FileInputStream is = new FileInputStream(file);
                                             FileOutputStream os = new FileOutputStream(pfd.getFileDescriptor())) {

                                            Log.e("new", "app saved as " + file.getName());
                                            FileChannel src = is.getChannel();
                                            FileChannel dest = os.getChannel();
                                            // One transferFrom call copies from position 0 up to
                                            // the source size. The source is deleted only if the
                                            // copy returned without an exception.
                                            dest.transferFrom(src, 0, src.size());
                                            file.delete();

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            failedNames += file.getName();
                                            failedNames += "\n";
                                            failureCount++;
                                        } catch (NullPointerException npe) {
                                            failedNames += file.getName();
                                            failedNames += "\n";
                                            failureCount++;
                                        }

                                        // This is set even when the copy failed, so a failed apk
                                        // is counted once and not tried again through destPath.
                                        savedToTree = true;
                                    }
                                }

                                // Reached before Lollipop, or when no tree URI is stored, as after
                                // a pick on primary storage, where onActivityResult clears it.
                                if (!savedToTree) {
                                    final File destDir = new File(destPath);

                                    try {
                                        final File destFile = new File(destDir, name);
                                        // create output directory if it doesn't
                                        // exist
                                        final File dir = destFile.getParentFile();
                                        // A missing destination folder is created with its
                                        // parents; if that fails, the IOException is recorded as
                                        // this file's failure.
                                        if (dir != null && !dir.exists() && !dir.mkdirs()) {
                                            throw new IOException("Cannot create dir " + dir.getAbsolutePath());
                                        }
                                        try (FileInputStream is = new FileInputStream(file);
                                             FileOutputStream os = new FileOutputStream(destFile)) {
                                            FileChannel src = is.getChannel();
                                            FileChannel dest = os.getChannel();
                                            dest.transferFrom(src, 0, src.size());
                                        }
                                        // The original is deleted only after the copy finished and
                                        // both streams closed, so a failed copy leaves it in the
                                        // old folder.
                                        file.delete();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        failedNames += file.getName();
                                        failedNames += "\n";
                                        failureCount++;
                                    } catch (NullPointerException npe) {
                                        failedNames += file.getName();
                                        failedNames += "\n";
                                        failureCount++;
                                    }
                                }

                            }
                            // Example: with 4 entries, the third counted file gives 3 * 100 / 4 =
                            // 75, because integer division rounds down.
                            publishProgress(++count * 100 / len);
                        }
                    }
                }
            }
            return null;
        }
    }


    /**
     * Builds the preference screen and reacts to it. activity is cached in onCreate and used by
     * every handler here and by PathConfirmListener.
     */
    public static final class SettingsFragment extends PreferenceFragment implements
            Preference.OnPreferenceChangeListener,
            Preference.OnPreferenceClickListener {
        private CheckBoxPreference showSystemAppsPref;
        private ListPreference schedulePref;
        private ListPreference maxPref;
        private CheckBoxPreference overridePref;
        private CheckBoxPreference autoPref;
        /**
         * Static so MoveAppsTask can reach it; each onCreate replaces it with the current screen's
         * preference.
         */
        private static Preference scanPathPref;
        private CheckBoxPreference suggestPref;
        private Preference themePref;
        private Preference recPref;
        private Preference morePref;
        private Preference freePref;
        Activity activity;

        public SettingsFragment() {
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            activity = this.getActivity();
            activity.setTitle(R.string.action_settings);
            PreferenceScreen root = getPreferenceScreen();
            showSystemAppsPref = (CheckBoxPreference) root.findPreference("show_system_apps");
            showSystemAppsPref.setChecked(showSystemAppsPref.isChecked());
            schedulePref = (ListPreference) findPreference("schedule");
            // Users without the pro flag see the schedule list disabled.
            if (!AppPrefs.getInstance(activity).getBoolean("proversion", false))
                schedulePref.setEnabled(false);
            else
                schedulePref.setOnPreferenceChangeListener(this);
            schedulePref.setOnPreferenceChangeListener(this);

            maxPref = (ListPreference) root.findPreference("max");
            overridePref = (CheckBoxPreference) root.findPreference("override");
            autoPref = (CheckBoxPreference) root.findPreference("auto");
            autoPref.setChecked(autoPref.isChecked());

            // suggestPref mirrors the check_app2sd flag in the separate notify preferences, which
            // defaults to true; onPreferenceClick writes the checkbox state back.
            final SharedPreferences notifyPref = this.getActivity().getSharedPreferences("notify", Activity.MODE_PRIVATE);
            final boolean supress = notifyPref.getBoolean("check_app2sd", true);


            suggestPref = (CheckBoxPreference) root.findPreference("suggest");
            suggestPref.setChecked(supress);
            scanPathPref = root.findPreference("scanpath");
            AppPrefs.getInstance(activity);
            // The summary shows the saved backup path, and MoveAppsTask refreshes it after a move
            // with no failures.
            scanPathPref.setSummary(AppPrefs.getBackupPath(activity));
            scanPathPref.setOnPreferenceClickListener(this);
            suggestPref.setOnPreferenceClickListener(this);
            themePref = root.findPreference("theme");
            themePref.setOnPreferenceClickListener(this);
            recPref = root.findPreference("rec");
            recPref.setOnPreferenceClickListener(this);
            morePref = root.findPreference("more");
            morePref.setOnPreferenceClickListener(this);
            freePref = root.findPreference("free");
            freePref.setOnPreferenceClickListener(this);
        }

        /**
         * Handles only the schedule list, turning the chosen entry into a cancel or a new schedule
         * in BackupManager.
         */
        @Override
        public final boolean onPreferenceChange(Preference preference,
                                                Object newValue) {
            boolean handled = false;
            if (preference == schedulePref) {
                // newValue is the chosen entry value as a string; a non-numeric value makes
                // Integer.valueOf throw NumberFormatException.
                int schedulevalue = Integer.valueOf((String) newValue);

                // 0 only cancels, while 1, 2 and 3 cancel and then schedule with 1, 7 or 30. Any
                // other number changes nothing, but the change is still accepted.
                if (schedulevalue == 0) {
                    Log.e("1", "cache 1 day");
                    BackupManager.cancelBackup(activity);

                } else if (schedulevalue == 1) {
                    Log.e("1", "cache 1 day");
                    BackupManager.cancelBackup(activity);
                    BackupManager.scheduleBackup(1, activity);
                } else if (schedulevalue == 2) {
                    BackupManager.cancelBackup(activity);
                    BackupManager.scheduleBackup(7, activity);
                } else if (schedulevalue == 3) {
                    BackupManager.cancelBackup(activity);
                    BackupManager.scheduleBackup(30, activity);
                }

                // Returning true lets the ListPreference keep the new value.
                handled = true;
            }
            return handled;
        }

        @Override
        public final boolean onPreferenceClick(Preference p) {
            boolean handled = false;
            // Only the suggestion checkbox reports the click as handled; every other branch
            // returns false.
            if (p == suggestPref) {
                boolean disable = suggestPref.isChecked();
                SharedPreferences notifyPref = activity.getSharedPreferences("notify", Activity.MODE_PRIVATE);
                final SharedPreferences.Editor e = notifyPref.edit();
                e.putBoolean("check_app2sd", disable);
                e.commit();
                handled = true;
            } else if (p == themePref) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new ThemePreferenceFragment()).addToBackStack(null).commit();
            } else if (p == scanPathPref) {
                // Before Lollipop the app's own directory dialog is shown and reports back through
                // onDirectorySelected; later versions use the system tree picker.
                final boolean nativeFileSystem = !DeviceUtils.hasLollipop();

                if (nativeFileSystem) {
                    new StorageAccess.StorageAccessDialog((SettingsActivity) activity).show();
                } else {
                    if (DeviceUtils.hasLollipop()) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            // Request code 42 matches the check in onActivityResult. Starting from
                            // the fragment sends the result to this fragment. A missing picker
                            // activity is only logged.
                            SettingsFragment.this.startActivityForResult(intent, 42);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }


            // This is a separate if chain, so it runs even after a branch above; each branch
            // compares the preference by identity.
            if (p == recPref)
                SettingsActivity.shareApp(activity);
            else if (p == morePref)
                SettingsActivity.showMoreApps(activity);
            else if (p == freePref)
                SettingsActivity.sendFeedback(activity);
            return handled;
        }

        /**
         * Turns the picked tree into a file path, saves it with its tree URI when the tree is
         * usable, and starts the move; a path equal to the saved one stops the change.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
            // Only tree picker results are handled; a cancelled pick or missing data does nothing.
            if (requestCode == 42) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final Uri treeUri = data.getData();


                    // Keeps only the read and write grant bits from the result before persisting
                    // them, so access to the tree survives restarts. A SecurityException leaves
                    // every setting unchanged.
                    int takeFlags = data.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        activity.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    } catch (SecurityException sE) {
                        sE.printStackTrace();
                        return;
                    }
                    // For external storage trees, the last segment is the volume and folder joined
                    // by a colon. Example: primary:Backup splits into primary and Backup, so
                    // subPath is Backup, while a bare volume ID gives an empty subPath.
                    String actualPath = treeUri.getLastPathSegment();
                    if (actualPath == null) {
                        actualPath = "";
                    }
                    Log.e("URI", actualPath);
                    final String paths[] = actualPath.split(":");
                    final String subPath = paths.length == 1 ? "" : paths[1];


                    System.out.println(subPath);

                    DocumentFile documentFile = DocumentFile.fromTreeUri(activity, treeUri);

                    // A null DocumentFile is reported as an invalid path and nothing is saved.
                    if (documentFile == null) {
                        ToastUtils.showToast(activity, R.string.invalid_path_selected);
                    } else if ("com.android.externalstorage.documents".equals(treeUri.getAuthority())) {

                        // Only this provider puts the volume before the colon. primary is shared
                        // internal storage, and any other volume is treated as a removable card.
                        final String sdCard = paths[0];
                        final boolean primaryPath = "primary".equalsIgnoreCase(sdCard);

                        String newPath = "";
                        // Example: primary:Backup gives the external storage directory plus
                        // /Backup, and a plain primary gives the directory itself.
                        if (primaryPath) {
                            if (paths.length == 1)
                                newPath = Environment.getExternalStorageDirectory().toString();
                            else {
                                newPath = Environment.getExternalStorageDirectory() + File.separator + paths[1];
                            }
                        } else {
                            AppPrefs.getInstance(activity);
                            // A card needs a saved root because the tree ID names only the volume,
                            // not where it is mounted.
                            String sd = AppPrefs.getSdCardRoot(activity);
                            // With no saved root, the user is asked to type it and
                            // PathConfirmListener completes the change on OK. Returning here keeps
                            // this method from saving anything meanwhile, and Cancel does nothing.
                            if (sd == null) {
                                Log.e("newpath", "null");
                                LayoutInflater li = LayoutInflater.from(activity);
                                View promptsView = li.inflate(R.layout.backuppathdialog, null);
                                AlertDialog.Builder bldr = new AlertDialog.Builder(activity);
                                bldr.setTitle("External Sdcard Root Directory:");
                                bldr.setMessage("Please Enter external sdcard root directory, as app couldnt find the external sdcard root path, and not" +
                                        "the whole path. For Ex:-/storage/sdcard1");
                                bldr.setView(promptsView);
                                final EditText text = (EditText) promptsView.findViewById(R.id.backuptext);

                                bldr.setPositiveButton(R.string.alert_dialog_ok,
                                        new PathConfirmListener(this, text,subPath,documentFile,treeUri));
                                bldr.setNegativeButton(R.string.alert_dialog_cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                return;
                                            }
                                        });
                                bldr.create();
                                bldr.show();
                                return;
                            } else {
                                // Joined the same way as in PathConfirmListener, with a separator
                                // added only when the root lacks one.
                                if (sd.endsWith(File.separator))
                                    newPath = sd + subPath;
                                else
                                    newPath = sd + File.separator + subPath;
                            }


                        }
                        AppPrefs.getInstance(activity);
                        String oldPath = AppPrefs.getBackupPath(activity);
                        if (oldPath == null) {
                            oldPath = "";
                        }

                        // A path equal to the saved one, ignoring case, leaves settings and files
                        // as they are.
                        if (newPath != null && !newPath.equalsIgnoreCase(oldPath)) {
                            System.out.println("" + documentFile.exists() + documentFile.canRead() + documentFile.canWrite());
                            if (documentFile.exists() && documentFile.canRead() && documentFile.canWrite()) {
                                AppPrefs.getInstance(activity);
                                AppPrefs.setBackupPath(newPath, activity);

                                // Primary storage is then written with plain files, so the tree
                                // URI is cleared; a card keeps the URI so moveFiles copies through
                                // it.
                                if (primaryPath) {


                                    AppPrefs.getInstance(activity);
                                    AppPrefs.clearTreeUri(activity);
                                } else {
                                    AppPrefs.getInstance(activity);
                                    AppPrefs.setTreeUri(treeUri, activity);
                                }

                                ((SettingsActivity) activity).moveApps(oldPath, newPath);

                            } else
                                BackupManager.showPathErrorDialog(newPath, activity);
                        }


                        return;

                    } else {
                        // Trees from other providers are mapped under external storage using only
                        // their subPath, and no tree URI is stored for them.
                        final String sdDir = Environment.getExternalStorageDirectory().toString();
                        String newPath = "";
                        if (sdDir.endsWith(File.separator))
                            newPath = sdDir + subPath;
                        else
                            newPath = sdDir + File.separator + subPath;

                        AppPrefs.getInstance(activity);
                        String oldPath = AppPrefs.getBackupPath(activity);
                        if (oldPath == null) {
                            oldPath = "";
                        }

                        if (!newPath.equalsIgnoreCase(oldPath)) {

                            System.out.println("" + documentFile.exists() + documentFile.canRead() + documentFile.canWrite());

                            if (documentFile.exists() && documentFile.canRead() && documentFile.canWrite()) {

                                AppPrefs.getInstance(activity);
                                AppPrefs.setBackupPath(newPath, activity);
                                // The path is under primary storage, written through plain files
                                // like the primary volume, so a tree URI stored earlier is cleared.
                                AppPrefs.clearTreeUri(activity);
                                ((SettingsActivity) activity).moveApps(oldPath, newPath);

                            } else
                                BackupManager.showPathErrorDialog(newPath, activity);
                        }
                        return;
                    }

                }
            }
        }
    }


}
