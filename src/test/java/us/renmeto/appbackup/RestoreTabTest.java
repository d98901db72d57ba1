/*
 * Robolectric tests that drive the main screen's Restore tab from start to finish. Backups are APK
 * copies placed in the stored backup folder. The activity is launched through Screens and moved to
 * its second page, then rows, popup menus, dialogs, toasts and started intents are read back. List
 * loads and file moves finish off the main thread, so every check polls with Screens.waitFor.
 * Package broadcasts go out twice: through sendBroadcast for receivers registered at run time, and
 * through systemDelivers for the manifest receiver. The static storage settings in BackupManager,
 * which one test changes, are reset after each test.
 */
package us.renmeto.appbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import us.renmeto.activities.BaseActivity;
import us.renmeto.model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class RestoreTabTest {

    /**
     * Runs after every test because restoreFolderImport sets these static fields; left as they
     * are, the next test in the same JVM would start in external-storage mode with that backup
     * path.
     */
    @After
    public void leaveExternalStorage() {
        BackupManager.usesExternalStorage = false;
        BackupManager.backupPath = null;
    }

    /**
     * Copies the app's own packaged archive into the backup folder under the given name, so the
     * package manager finds a real archive there; parent folders are created first, and Files.copy
     * fails if a file of that name already exists.
     */
    private static File backup(String name) throws Exception {
        File file = new File(Screens.backupFolder(), name);
        file.getParentFile().mkdirs();
        Files.copy(Screens.appArchive().toPath(), file.toPath());
        return file;
    }

    /**
     * The most recent dialog shown; the cast fails the test if that dialog is not a
     * MaterialDialog.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Launches the main screen and switches the pager to its second page; the single idle pass of
     * waitFor(() -> true) lets the page change settle before the caller reads the tab.
     */
    private static MainActivity onRestoreTab() {
        MainActivity activity = Screens.launchMain().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        Screens.waitFor(() -> true);
        return activity;
    }

    /**
     * J5: the APK files of the backup folder, installed versions in the accent colour; Restore
     * starts the package installer for each selected file.
     */
    @Test
    public void listsBackupsAndInstallsTheSelected() throws Exception {
        File copy = backup("App Backup 1.0.apk");
        // A non-APK file beside the backup; the wait below for exactly one row shows it is not
        // listed.
        Files.write(new File(Screens.backupFolder(), "notes.txt").toPath(), new byte[]{1});
        MainActivity activity = onRestoreTab();
        Screens.waitFor(() -> Screens.rows(activity, false).size() == 1);
        String row = Screens.rows(activity, false).get(0);
        // rows() joins name and size with " | ", and the size text starts with the formatted
        // length of the copy followed by three spaces before the date; the file "App Backup
        // 1.0.apk" appears as "App Backup V1.0". The row text doubles as the failure message.
        assertTrue(row, row.startsWith("App Backup V1.0 | " + android.text.format.Formatter.formatFileSize(activity, copy.length()) + "   "));
        TextView name = Screens.row(activity, false, "App Backup").findViewById(R.id.app_name);
        // The archive's package is installed in this test app, so the backup is drawn as an
        // installed version.
        assertEquals(BaseActivity.accentColor, name.getCurrentTextColor());

        View restore = Screens.restoreTab(activity).getView().findViewById(R.id.bkp);
        // With nothing selected, Restore only shows a toast and starts no activity.
        restore.performClick();
        assertEquals("Select an app first", ShadowToast.getTextOfLatestToast());
        // Tapping a row selects it, so the second Restore click acts on this backup.
        Screens.row(activity, false, "App Backup").performClick();
        restore.performClick();
        // The package installer is reached through a view intent that carries the APK MIME type
        // and the file URI of the copy in the backup folder.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(copy), install.getData());
    }

    /**
     * J6: the row's Delete removes file and row and un-marks the app on the Backup tab; Share
     * app, Share link and Search start their intents.
     */
    @Test
    public void rowMenuDeletesAndShares() throws Exception {
        File copy = backup("App Backup 1.0.apk");
        MainActivity activity = onRestoreTab();
        Screens.waitFor(() -> Screens.rows(activity, false).size() == 1);
        View option = Screens.row(activity, false, "App Backup").findViewById(R.id.optionbutton);

        // Each tap on the option button opens a new popup; Screens.choose picks from the most
        // recently added window, and Screens.next unwraps a chooser to the intent inside it.
        option.performClick();
        Screens.choose(activity, "Share app");
        assertEquals(Uri.fromFile(copy), Screens.next(activity).getParcelableExtra(Intent.EXTRA_STREAM));
        option.performClick();
        Screens.choose(activity, "Share link");
        assertEquals("Name : App Backup\nLink : market://details?id=us.renmeto.appbackup",
                Screens.next(activity).getStringExtra(Intent.EXTRA_TEXT));
        option.performClick();
        Screens.choose(activity, "Search");
        assertEquals("us.renmeto.appbackup", Screens.next(activity).getStringExtra(SearchManager.QUERY));

        // The Backup tab's row for the same package is in the accent colour while a backup of it
        // exists; after Delete it must fall back to black.
        TextView installed = Screens.row(activity, true, "App Backup").findViewById(R.id.app_name);
        assertEquals(BaseActivity.accentColor, installed.getCurrentTextColor());
        option.performClick();
        // Delete must remove both the file on disk and the Restore row.
        Screens.choose(activity, "Delete");
        assertFalse(copy.exists());
        assertEquals(0, Screens.rows(activity, false).size());
        installed = Screens.row(activity, true, "App Backup").findViewById(R.id.app_name);
        assertEquals(android.graphics.Color.BLACK, installed.getCurrentTextColor());
    }

    /**
     * With a granted tree, a file that can be written is still deleted by its path.
     */
    @Test
    public void writableFileIsDeletedByPathDespiteATree() throws Exception {
        // A tree URI is stored before launch, so the tab starts with a granted tree; the copy sits
        // at a plain path the test can write, and the assertion only checks that it is gone.
        File copy = backup("App Backup 1.0.apk");
        us.lanlelin.utils.AppPrefs.setTreeUri(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AX"),
                org.robolectric.RuntimeEnvironment.getApplication());
        MainActivity activity = onRestoreTab();
        Screens.waitFor(() -> Screens.rows(activity, false).size() == 1);
        Screens.row(activity, false, "App Backup").findViewById(R.id.optionbutton).performClick();
        Screens.choose(activity, "Delete");
        assertFalse(copy.exists());
    }

    /**
     * J6, J7: the delete button asks first; Cancel keeps the files, OK deletes the selected ones
     * and closes the action mode, and a later search does not bring them back.
     */
    @Test
    public void deleteButtonConfirmsThenDeletesTheSelected() throws Exception {
        File first = backup("First.apk");
        File second = backup("Second.apk");
        MainActivity activity = onRestoreTab();
        Screens.waitFor(() -> Screens.rows(activity, false).size() == 2);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
        // Closing the drawer animates, and the drawer moves only while drawn; the wait ends once
        // the toolbar menu holds the search item, whose SearchView is used at the end.
        Screens.waitDrawn(activity.getWindow().getDecorView(), () -> toolbar.getMenu().findItem(R.id.action_search) != null);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // A long click on the first visible row starts the action mode with that row selected;
        // which of the two files that is stays open, hence the check below that exactly one
        // remains.
        Screens.list(activity, false).getChildAt(0).performLongClick();
        Screens.waitFor(() -> true);
        View delete = Screens.restoreTab(activity).getView().findViewById(R.id.delete);
        delete.performClick();
        // Cancel in the confirmation dialog; both files must still exist afterwards.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        Screens.waitFor(() -> true);
        assertTrue(first.exists() && second.exists());

        delete.performClick();
        // OK deletes the selected file; its removal and the row count are awaited in turn.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Screens.waitFor(() -> !first.exists() || !second.exists());
        Screens.waitFor(() -> Screens.rows(activity, false).size() == 1);
        // != on the two booleans holds only when exactly one of the files survived.
        assertTrue(first.exists() != second.exists());
        // actionMode is a private field read by reflection; null means the action mode was
        // finished after the delete.
        assertNull(ReflectionHelpers.getField(Screens.restoreTab(activity), "actionMode"));
        // A query after the delete must still show one row, so the deleted backup does not come
        // back from the search copy of the list.
        search.setQuery("app", false);
        Screens.waitFor(() -> true);
        assertEquals(1, Screens.rows(activity, false).size());
    }

    /**
     * J7: Installed first and Not installed first order the backups from the first load; the
     * sort order and grid view of the Restore tab are remembered on their own.
     */
    @Test
    public void sortAndViewAreRememberedForTheTab() throws Exception {
        File old = backup("Old.apk");
        // A modification time of 1000 ms after the epoch makes Old.apk older than New.apk, which
        // keeps the current time; install-time ascending then puts it first and descending does
        // not.
        old.setLastModified(1000L);
        backup("New.apk");
        // A backup whose package is not installed tells the two installed-based orders apart: it
        // is last (index 2 of 3) for installed first and first for not installed first.
        File fern = Screens.notInstalledBackup();
        MainActivity activity = onRestoreTab();
        Screens.waitFor(() -> Screens.rows(activity, false).size() == 3);
        shadowOf(activity).clickMenuItem(R.id.sortbyinstalled);
        assertEquals(fern.getPath(), ((us.renmeto.adapters.AppListAdapter) Screens.list(activity, false).getAdapter()).getItem(2).getPath());
        shadowOf(activity).clickMenuItem(R.id.sortbynotinstalled);
        assertEquals(fern.getPath(), first(activity));
        shadowOf(activity).clickMenuItem(R.id.sortbyinstalltime);
        assertEquals(old.getPath(), first(activity));
        shadowOf(activity).clickMenuItem(R.id.sortbyinstalltimed);
        assertFalse(old.getPath().equals(first(activity)));
        // Grid view applies to the Restore list only; the Backup list keeps a non-grid layout.
        shadowOf(activity).clickMenuItem(R.id.menu_view_as_grid);
        assertTrue(Screens.list(activity, false).getLayoutManager() instanceof GridLayoutManager);
        assertFalse(Screens.list(activity, true).getLayoutManager() instanceof GridLayoutManager);

        // A fresh activity reloads the tab: the descending install-time order and the grid must
        // come back from stored preferences.
        MainActivity again = onRestoreTab();
        Screens.waitFor(() -> Screens.rows(again, false).size() == 3);
        assertFalse(old.getPath().equals(first(again)));
        assertTrue(Screens.list(again, false).getLayoutManager() instanceof GridLayoutManager);
        // The order is stored in the activity's private preferences under "sortby2"; "sortby1"
        // still reads as the fallback 8 passed here, so the Restore tab's picks left it alone.
        assertEquals(4, activity.getPreferences(0).getInt("sortby2", 0));
        assertEquals(8, activity.getPreferences(0).getInt("sortby1", 8));
    }

    /**
     * Delivers a package broadcast to the receivers the manifest declares for it, as the system
     * does (Robolectric registers manifest receivers without their data scheme).
     */
    private static void systemDelivers(Intent intent) throws Exception {
        // queryBroadcastReceivers matches the manifest receiver by action; exactly one must match,
        // and it is created through its no-argument constructor and called directly with the
        // application context.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        java.util.List<android.content.pm.ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((android.content.BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance()).onReceive(app, intent);
    }

    /**
     * Path of the first backup in the Restore list's adapter, used to check the current sort
     * order.
     */
    private static String first(MainActivity activity) {
        return ((us.renmeto.adapters.AppListAdapter) Screens.list(activity, false).getAdapter()).getItem(0).getPath();
    }

    /**
     * J8: package broadcasts update both tabs; with "auto" on, a new app's APK is copied into the
     * backup folder.
     */
    @Test
    public void packageBroadcastsUpdateBothTabsAndAutoBackup() throws Exception {
        backup("App Backup 1.0.apk");
        // The main screen stays on its first page; both lists still load, as the wait for one
        // Restore row shows.
        MainActivity activity = Screens.launchMain().get();
        Screens.waitFor(() -> Screens.rows(activity, false).size() == 1);
        // commit() writes synchronously, so "auto" is already on when the broadcast arrives.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("auto", true).commit();
        // A two-byte APK, so the length of the auto backup shows it is a copy of this file; the
        // label is then replaced by a SpannedString to check that a styled CharSequence label
        // gives the same file name.
        Screens.install("com.example.delta", "Delta", "4.0", 4, false, new byte[]{4, 4});
        // a styled label, as an app may have
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.example.delta")
                .applicationInfo.nonLocalizedLabel = new android.text.SpannedString("Delta");

        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.delta"));
        // sendBroadcast reaches the receivers registered at run time, which update the lists;
        // systemDelivers reaches the manifest receiver, which makes the auto backup, named label,
        // space, version name: "Delta 4.0.apk".
        activity.sendBroadcast(added);
        systemDelivers(added);
        Screens.waitFor(() -> Screens.rows(activity, true).toString().contains("Delta V4.0"));
        File copy = new File(Screens.backupFolder(), "Delta 4.0.apk");
        assertEquals(2, copy.length());
        assertEquals("app has been saved as " + copy.getPath(), ShadowToast.getTextOfLatestToast());

        // The removal must drop the Delta row from the Backup tab.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.delta")));
        Screens.waitFor(() -> !Screens.rows(activity, true).toString().contains("Delta"));

        // The Restore list's only item; the same AppInfo object is polled, so the add and remove
        // broadcasts for its package must change the installed flag on that instance.
        AppInfo restore = ((us.renmeto.adapters.AppListAdapter) Screens.list(activity, false).getAdapter()).getItem(0);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:us.renmeto.appbackup")));
        Screens.waitFor(restore::isInstalled);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:us.renmeto.appbackup")));
        Screens.waitFor(() -> !restore.isInstalled());

        // With "auto" off, the manifest receiver makes no copy; one idle pass is allowed before
        // the file is checked for absence.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("auto", false).commit();
        Screens.install("com.example.echo", "Echo", "5", 5, false, new byte[]{5});
        systemDelivers(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.echo")));
        Screens.waitFor(() -> true);
        assertFalse(new File(Screens.backupFolder(), "Echo 5.apk").exists());
    }

    /**
     * J8: a label that would leave the backup folder is refused.
     */
    @Test
    public void autoBackupRefusesALabelThatLeavesTheFolder() throws Exception {
        // The folder is created first, so a copy could be written if the name were accepted.
        Screens.backupFolder().mkdirs();
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("auto", true).commit();
        // With the label "../x" and version "1", the name "x 1.apk" would land in the backup
        // folder's parent; neither that file nor a toast may appear.
        Screens.install("com.example.evil", "../x", "1", 1, false, new byte[]{1});
        systemDelivers(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.evil")));
        assertFalse(new File(Screens.backupFolder().getParentFile(), "x 1.apk").exists());
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * J14: with external storage in use, APKs waiting in Appbackup_restore are offered at a list
     * refresh and moved into the backup folder; failures are listed by name.
     */
    @Test
    public void restoreFolderImport() throws Exception {
        // Appbackup_restore sits at the root of external storage, outside the backup folder.
        File waiting = new File(Environment.getExternalStorageDirectory(), "Appbackup_restore");
        waiting.mkdirs();
        Files.write(new File(waiting, "Kept.apk").toPath(), new byte[]{7});
        // as the pre-Lollipop start-up leaves it, with the backup folder already chosen
        us.lanlelin.utils.AppPrefs.setBackupPath(Screens.backupFolder().getPath(), org.robolectric.RuntimeEnvironment.getApplication());
        BackupManager.usesExternalStorage = true;
        BackupManager.backupPath = Screens.backupFolder().getPath();
        MainActivity activity = Screens.launchMain().get();
        // At launch a dialog names the waiting folder; OK moves its APKs into a folder of the same
        // name inside the backup folder and removes the originals.
        Screens.waitFor(() -> Screens.message().contains("Appbackup_restore"));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        File moved = new File(Screens.backupFolder(), "Appbackup_restore/Kept.apk");
        Screens.waitFor(moved::exists);
        Screens.waitFor(() -> !new File(waiting, "Kept.apk").exists());

        // Second round: the moved file and its folder are deleted and a plain file is written at
        // the folder's path, so the folder can't be created and the move of Stuck.apk must fail.
        Files.write(new File(waiting, "Stuck.apk").toPath(), new byte[]{8});
        moved.delete();
        moved.getParentFile().delete();
        Files.write(moved.getParentFile().toPath(), new byte[]{0});
        // reset() drops the earlier dialogs, so message() reads only those shown after the
        // refresh.
        ShadowDialog.reset();
        // The REFRESH_APPS broadcast refreshes the list, which offers the waiting folder again.
        activity.sendBroadcast(new Intent("REFRESH_APPS"));
        Screens.waitFor(() -> Screens.message().contains("Appbackup_restore"));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The failure dialog names each file that could not be moved.
        Screens.waitFor(() -> Screens.message().contains("Failed to move:\nStuck.apk"));
    }
}
