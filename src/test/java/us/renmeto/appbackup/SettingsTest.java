/*
 * Robolectric tests of the settings screen opened from the main screen's menu. Each preference is
 * tapped through its list row, and folder choices are fed back as tree-picker results. The effects
 * are read from AppPrefs, the files in the old and new folders, dialogs, toasts, alarms and the
 * theme state. TreeProvider is registered for whichever document authorities a test picks from,
 * and its static writable flag is restored after each test. Settings activities are built by hand
 * from the intent the main screen starts, since Robolectric records started activities rather than
 * launching them.
 */
package us.renmeto.appbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import us.lanlelin.utils.AppPrefs;
import us.renmeto.StorageAccess;
import us.renmeto.activities.BaseActivity;
import us.renmeto.fragments.ThemePreferenceFragment;
import us.renmeto.theme.ThemeUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Restores the static flag that secondaryVolumeAsksForItsRoot turns off, so later tests start
     * with writable trees.
     */
    @After
    public void writableTree() {
        TreeProvider.writable = true;
    }

    private static SettingsActivity openSettings(MainActivity main) {
        // The Settings menu item only records an intent; the activity is then built and set up
        // from that same intent.
        shadowOf(main).clickMenuItem(R.id.setting);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Screens.waitFor(() -> true);
        return settings;
    }

    private static ListView prefList(Activity activity) {
        // The preference list is the first child of the container view, so this reads whichever
        // fragment is showing there.
        return (ListView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    /**
     * Taps a preference in the list, as the user does.
     */
    private static void tap(Activity activity, String key) {
        ListView list = prefList(activity);
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            Object item = list.getAdapter().getItem(n);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The click goes through the list as a user tap does, so the preference's own
                // handling and storing run; one idle pass follows.
                list.performItemClick(null, n, n);
                Screens.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /**
     * The same lookup as tap, without clicking.
     */
    private static Preference pref(Activity activity, String key) {
        ListView list = prefList(activity);
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            Object item = list.getAdapter().getItem(n);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) return (Preference) item;
        }
        throw new AssertionError("no preference " + key);
    }

    /**
     * Returns the folder the picker hands back, as the system does.
     */
    private static void pick(SettingsActivity settings, String treeUri) {
        tap(settings, "scanpath");
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        // RESULT_OK with the tree URI and read and write grants, as the system picker returns it;
        // %3A in the URIs is the encoded colon between volume id and sub path.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse(treeUri))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        Screens.waitFor(() -> true);
    }

    /**
     * J9: every preference shows and is stored; links start their intents; Theme opens on the
     * back stack.
     */
    @Test
    public void preferencesShowAndAreStored() {
        MainActivity main = Screens.launchMain().get();
        SettingsActivity settings = openSettings(main);
        assertEquals("Settings", settings.getTitle().toString());
        assertEquals(AppPrefs.getBackupPath(settings), pref(settings, "scanpath").getSummary());
        // Each key must be present; pref() fails the test and names a missing key.
        for (String key : new String[]{"show_system_apps", "schedule", "max", "override", "auto", "suggest", "theme", "rec", "more", "free"}) {
            pref(settings, key);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        tap(settings, "show_system_apps");
        tap(settings, "auto");
        tap(settings, "override");
        // Tapping "suggest" stores check_app2sd as false in the separate "notify" preferences; the
        // read uses true as its fallback, so an unset value would fail.
        tap(settings, "suggest");
        assertTrue(prefs.getBoolean("show_system_apps", false) && prefs.getBoolean("auto", false) && prefs.getBoolean("override", false));
        assertFalse(settings.getSharedPreferences("notify", Context.MODE_PRIVATE).getBoolean("check_app2sd", true));
        // Without the pro package the schedule preference is disabled; scheduledBackupForPro
        // covers the enabled case.
        assertFalse(pref(settings, "schedule").isEnabled());

        tap(settings, "rec");
        assertTrue(Screens.next(settings).getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=us.renmeto.appbackup"));
        tap(settings, "free");
        assertEquals("Feedback for App Backup", Screens.next(settings).getStringExtra(Intent.EXTRA_SUBJECT));
        // More asks in a dialog first; its positive button leads to the store search.
        tap(settings, "more");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> true);
        assertEquals("market://search?q=ExampleApps", Screens.next(settings).getDataString());

        tap(settings, "theme");
        // Theme replaces the container's fragment and the title, and Back pops it and restores
        // both.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ThemePreferenceFragment);
        assertEquals("Theme", settings.getTitle().toString());
        settings.onBackPressed();
        Screens.waitFor(() -> true);
        assertEquals("Settings", settings.getTitle().toString());
    }

    /**
     * J9: a picked folder on the primary volume becomes the backup folder; the backups move there
     * behind a progress dialog and the summary shows the new path.
     */
    @Test
    public void pickedFolderReceivesTheBackups() throws Exception {
        // Registers the provider for the external storage documents authority so the picked tree
        // can be queried.
        Robolectric.setupContentProvider(TreeProvider.class, "com.android.externalstorage.documents");
        File old = Screens.backupFolder();
        old.mkdirs();
        Files.write(new File(old, "Alpha 1.apk").toPath(), new byte[]{1, 2});
        MainActivity main = Screens.launchMain().get();
        SettingsActivity settings = openSettings(main);

        // primary%3ASub is "primary:Sub", the folder Sub at the root of external storage.
        pick(settings, "content://com.android.externalstorage.documents/tree/primary%3ASub");
        File sub = new File(Environment.getExternalStorageDirectory(), "Sub");
        // The wait for the summary covers the move; the two-byte file must arrive whole and leave
        // the old folder.
        Screens.waitFor(() -> pref(settings, "scanpath").getSummary().equals(sub.getPath()));
        assertEquals(sub.getPath(), AppPrefs.getBackupPath(settings));
        assertEquals(2, new File(sub, "Alpha 1.apk").length());
        assertFalse(new File(old, "Alpha 1.apk").exists());
        // A folder on the primary volume is kept as a plain path, so no tree URI is stored.
        assertNull(AppPrefs.getBackupTreeUri(settings));
    }

    /**
     * The picked tree's id: "primary:" is external storage itself, another provider's sub path
     * goes under external storage; a move that can't create the folder lists the files.
     */
    @Test
    public void treeIdsMapToFoldersAndFailedMovesAreListed() throws Exception {
        Robolectric.setupContentProvider(TreeProvider.class, "com.android.externalstorage.documents");
        Robolectric.setupContentProvider(TreeProvider.class, "com.example.docs");
        File external = Environment.getExternalStorageDirectory();
        MainActivity main = Screens.launchMain().get();
        SettingsActivity settings = openSettings(main);

        // An empty sub path after "primary:" maps to the external storage root itself.
        pick(settings, "content://com.android.externalstorage.documents/tree/primary%3A");
        Screens.waitFor(() -> external.getPath().equals(pref(settings, "scanpath").getSummary()));
        Files.write(new File(external, "Alpha 1.apk").toPath(), new byte[]{1});
        // A plain file named Other blocks creating that folder, so moving Alpha 1.apk out of the
        // current folder, the storage root, must fail.
        Files.write(new File(external, "Other").toPath(), new byte[]{0});
        // Another provider's id is not looked up as a volume: its sub path Other is taken under
        // external storage.
        pick(settings, "content://com.example.docs/tree/primary%3AOther");
        Screens.waitFor(() -> Screens.message().startsWith("Failed to Move Following Backup Apps:-\nAlpha 1.apk\n"));
        // The backup path still switches to the new folder although the move failed, and the file
        // stays where it was.
        assertEquals(new File(external, "Other").getPath(), AppPrefs.getBackupPath(settings));
        assertTrue(new File(external, "Alpha 1.apk").exists());
    }

    /**
     * J9: a secondary volume asks for its root once; the root and sub path are joined; a folder
     * that can't be written shows the path error.
     */
    @Test
    public void secondaryVolumeAsksForItsRoot() throws Exception {
        Robolectric.setupContentProvider(TreeProvider.class, "com.android.externalstorage.documents");
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card");
        root.mkdirs();
        MainActivity main = Screens.launchMain().get();
        SettingsActivity settings = openSettings(main);
        String tree = "content://com.android.externalstorage.documents/tree/1234-5678%3ABackups";

        // A volume id other than primary has no known root yet, so a dialog asks for it.
        pick(settings, tree);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.backuptext)).setText(new File(root, "missing").getPath());
        // A path that does not exist is refused with a toast, and no root is stored.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> true);
        assertNull(AppPrefs.getSdCardRoot(settings));
        assertEquals("Invalid path selected", ShadowToast.getTextOfLatestToast());

        pick(settings, tree);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.backuptext)).setText(root.getPath() + "/");
        // The root is stored as typed, trailing slash included, and joined with the sub path
        // without doubling it: root + "/" and "Backups" give root + "/Backups". The tree URI is
        // kept for this volume.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> (root.getPath() + "/Backups").equals(AppPrefs.getBackupPath(settings)));
        assertEquals(root.getPath() + "/", AppPrefs.getSdCardRoot(settings));
        assertEquals(tree, AppPrefs.getBackupTreeUri(settings).toString());

        // Clears old dialogs so message() reads the new one.
        ShadowDialog.reset();
        TreeProvider.writable = false;
        // The card's root is known now, so no dialog asks again; the unwritable tree shows the
        // write-access message and the backup path stays.
        pick(settings, "content://com.android.externalstorage.documents/tree/1234-5678%3AOther");
        assertTrue(Screens.message(), Screens.message().startsWith("This Folder doesnt provide write access"));
        assertEquals(root.getPath() + "/Backups", AppPrefs.getBackupPath(settings));

        // another provider's folder is a plain path: the backups go there, not into the card's tree
        TreeProvider.writable = true;
        // The second authority is registered so this pick can be queried; the existing card backup
        // must then reach Other under external storage, and the tree URI is cleared.
        Robolectric.setupContentProvider(TreeProvider.class, "com.example.docs");
        new File(root, "Backups").mkdir();
        Files.write(new File(root, "Backups/Alpha 1.apk").toPath(), new byte[]{1});
        pick(settings, "content://com.example.docs/tree/primary%3AOther");
        Screens.waitFor(() -> new File(Environment.getExternalStorageDirectory(), "Other/Alpha 1.apk").exists());
        assertNull(AppPrefs.getBackupTreeUri(settings));
    }

    /**
     * J9: the folder dialog used before Lollipop goes into a folder and hands it over.
     */
    @Test
    public void folderDialogHandsOverTheChosenFolder() throws Exception {
        File chosen = new File(Environment.getExternalStorageDirectory(), "Chosen");
        chosen.mkdirs();
        MainActivity main = Screens.launchMain().get();
        SettingsActivity settings = openSettings(main);
        // The dialog is shown directly rather than through a preference tap.
        new StorageAccess.StorageAccessDialog(settings).show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView dirs = (ListView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        int at = -1;
        for (int n = 0; n < dirs.getAdapter().getCount(); n++) {
            // Index of the entry Chosen, left at -1 if it is absent.
            if ("Chosen".equals(dirs.getAdapter().getItem(n))) at = n;
        }
        // Clicking the entry goes into Chosen; the positive button hands that folder over, and it
        // becomes the backup path and the summary.
        dirs.performItemClick(null, at, at);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> chosen.getPath().equals(pref(settings, "scanpath").getSummary()));
        assertEquals(chosen.getPath(), AppPrefs.getBackupPath(settings));
    }

    /**
     * J10: with the pro key app installed, the schedule sets a repeating alarm for the backup
     * service, "none" cancels it; the service backs every app up and stops.
     */
    @Test
    public void scheduledBackupForPro() throws Exception {
        Signature key = new Signature("0102");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("us.renmeto.appbackup").signatures = new Signature[]{key};
        // This app and the pro package carry the same signature before launch; with both, the
        // schedule preference is enabled.
        Screens.install("us.renmeto.appbackuppro", "Pro", "1", 1, false, new byte[]{9}).signatures = new Signature[]{key};
        Screens.install("com.example.alpha", "Alpha", "1.0", 1, false, new byte[]{1, 2, 3});
        MainActivity main = Screens.launchMain().get();
        SettingsActivity settings = openSettings(main);
        assertTrue(pref(settings, "schedule").isEnabled());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));

        tap(settings, "schedule");
        // Item 2 of the schedule list sets a repeating alarm every 7 * 24 * 60 * 60 * 1000 =
        // 604,800,000 ms, seven days, whose PendingIntent targets AutoBackupService.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Screens.waitFor(() -> true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(7 * 24 * 60 * 60 * 1000L, alarm.interval);
        assertEquals(AutoBackupService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        tap(settings, "schedule");
        // Item 0 cancels the alarm, leaving none scheduled.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.waitFor(() -> true);
        assertNull(alarms.peekNextScheduledAlarm());

        // The service is started directly with flags 0 and start id 1; it must copy Alpha's
        // three-byte APK into the backup folder and then stop itself.
        ServiceController<AutoBackupService> service = Robolectric.buildService(AutoBackupService.class).create().startCommand(0, 1);
        File copy = new File(Screens.backupFolder(), "Alpha 1.0.apk");
        Screens.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(3, copy.length());
    }

    /**
     * J11: base theme, bar settings and the colour pickers are stored; the main screen recolours
     * and keeps the choice after a restart.
     */
    @Test
    public void themeSettingsRecolourAndAreKept() {
        MainActivity main = Screens.launchMain().get();
        SettingsActivity settings = openSettings(main);
        tap(settings, "theme");
        // The three bar settings are toggled on the theme screen opened by the previous tap.
        tap(settings, "solid_action_bar");
        tap(settings, "tinted_status_bar");
        tap(settings, "tinted_navigation_bar");
        assertTrue(ThemeUtils.isSolidActionBar() && ThemeUtils.isTintedStatusBar() && ThemeUtils.isTintedNavigationBar());

        // A main screen launched after the bar settings, used to see colour changes reach an open
        // activity.
        MainActivity solid = Screens.launchMain().get();
        tap(settings, "primary_color");
        // Swatch 2 sets the primary colour; its index and value are stored, and the toolbar, tab
        // bar and Restore button all take it at once.
        pickSwatch(2);
        int blue = 0xFF2196F3;
        assertEquals(2, ThemeUtils.getThemeIndex());
        assertEquals(blue, ThemeUtils.getThemeColor(settings));
        assertEquals(blue, ((ColorDrawable) settings.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(blue, ((ColorDrawable) solid.findViewById(R.id.tab_layout).getBackground()).getColor());
        TextView restore = Screens.restoreTab(solid).getView().findViewById(R.id.bkp);
        assertEquals(blue, restore.getCurrentTextColor());

        tap(settings, "accent_color");
        // Swatch 0 in the accent picker changes only the accent: the primary colour and toolbar
        // keep blue, and the Backup tab's button takes pink.
        pickSwatch(0);
        int pink = 0xFFFF4081;
        assertEquals(blue, ThemeUtils.getThemeColor(settings));
        assertEquals(pink, BaseActivity.accentColor);
        assertEquals(blue, ((ColorDrawable) settings.findViewById(R.id.toolbar).getBackground()).getColor());
        TextView backup = Screens.backupTab(solid).getView().findViewById(R.id.bkp);
        assertEquals(pink, backup.getCurrentTextColor());

        tap(settings, "base_theme");
        // Item 1 of the base theme list selects the dark theme.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screens.waitFor(() -> true);
        // a new process starts with the default accent
        BaseActivity.accentColor = android.graphics.Color.RED;
        // The static accent was overwritten, so the relaunch must read theme, primary and accent
        // back from storage; under the dark theme, row names are white.
        MainActivity dark = Screens.launchMain().get();
        assertTrue(BaseActivity.isDarkTheme());
        assertEquals(blue, BaseActivity.primaryColor);
        assertEquals(pink, BaseActivity.accentColor);
        assertEquals(blue, ((ColorDrawable) dark.findViewById(R.id.toolbar).getBackground()).getColor());
        TextView row = Screens.row(dark, true, "App Backup").findViewById(R.id.app_name);
        assertEquals(android.graphics.Color.WHITE, row.getCurrentTextColor());
    }

    private static void pickSwatch(int n) {
        // The latest MaterialDialog's custom view holds one child per swatch; clicking child n
        // picks it, and one idle pass applies it.
        ViewGroup swatches = (ViewGroup) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        swatches.getChildAt(n).performClick();
        Screens.waitFor(() -> true);
    }
}
