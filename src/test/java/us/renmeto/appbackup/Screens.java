/*
 * Shared helpers for the Robolectric tests. They install fake packages backed by real files,
 * launch the main screen and wait until both tabs have adapters. They also read rows, popup menus,
 * dialogs and started intents back out of the views. Work off the main thread is awaited with
 * waitFor, which alternates idling the main looper with short real sleeps. The backup folder is
 * read from the stored preference on each call, so the helpers follow any folder a test sets.
 */
package us.renmeto.appbackup;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import us.lanlelin.backup.AppListFragment;
import us.lanlelin.backup.BackupFragment;

/**
 * Test helpers: installed packages with real APK files, and the main screen once its lists have
 * loaded.
 */
final class Screens {

    /**
     * Runs the main looper until the condition holds; loaders and tasks finish on other threads.
     */
    static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds, each idling 20 ms of looper time and then sleeping 10 ms of real
        // time for background threads, about 5 s of sleep in all before the timeout. The condition
        // is tested after the first idle, so waitFor(() -> true) is exactly one idle pass.
        for (int n = 0; n < 500; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test rather than ending the wait early.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Like waitFor, drawing the view each time: a drawer slides only while it is drawn.
     */
    static void waitDrawn(android.view.View root, BooleanSupplier condition) {
        // The bitmap takes the root's current size, so the root must already be laid out:
        // Bitmap.createBitmap rejects a zero width or height.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            root.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /**
     * Installs a package whose APK is a file with the given bytes.
     */
    static PackageInfo install(String packageName, String label, String version, int code,
                               boolean system, byte[] apk) throws IOException {
        // The APK is written to the cache directory under the package name, so installing the same
        // package again replaces its file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.versionCode = code;
        // Update time follows the version code, so code 4 gives 4000 ms and higher codes count as
        // newer.
        info.lastUpdateTime = code * 1000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = file.getPath();
        info.applicationInfo.publicSourceDir = file.getPath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // The PackageInfo is returned so callers can change it after installation, as a settings
        // test does with signatures.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * "Fern Radio 2.0.apk" in the backup folder: a backup of a package that is not installed.
     */
    static File notInstalledBackup() throws IOException {
        File fern = new File(backupFolder(), "Fern Radio 2.0.apk");
        fern.getParentFile().mkdirs();
        // The package is installed only to build its PackageInfo and is then removed; the info is
        // registered for the backup file's path, so the package manager reads the one-byte file as
        // that package although it is no archive.
        PackageInfo info = install("com.example.fern", "Fern Radio", "2.0", 2, false, new byte[]{2});
        java.nio.file.Files.write(fern.toPath(), new byte[]{2});
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.fern");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(fern.getPath(), info);
        return fern;
    }

    /**
     * The app's own packaged resources: a real archive that the package manager reads.
     */
    static File appArchive() {
        // A relative path, resolved against the working directory of the test run.
        return new File("target/appbackup.ap_");
    }

    static ActivityController<MainActivity> launchMain() {
        // an existing folder makes the load replace the backups of an earlier test
        backupFolder().mkdirs();
        // setup() drives the activity to the resumed state; the wait then holds until both tab
        // fragments exist and both lists have adapters.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitFor(() -> backupTab(activity) != null && restoreTab(activity) != null
                && backupTab(activity).recyclerView.getAdapter() != null
                && restoreTab(activity).recyclerView.getAdapter() != null);
        return controller;
    }

    static AppListFragment backupTab(MainActivity activity) {
        return (AppListFragment) find(activity, AppListFragment.class);
    }

    static BackupFragment restoreTab(MainActivity activity) {
        return (BackupFragment) find(activity, BackupFragment.class);
    }

    /**
     * The first fragment of the given type, or null while none has been added.
     */
    private static Object find(MainActivity activity, Class<?> type) {
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    /**
     * The rows the tab shows: "name V version | size   date".
     */
    static java.util.List<String> rows(MainActivity activity, boolean backupTab) {
        RecyclerView list = list(activity, backupTab);
        // Measuring and laying out at 480 by 4000 px makes the RecyclerView create its row views;
        // only rows that fit that height are returned.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int n = 0; n < list.getChildCount(); n++) {
            android.view.View row = list.getChildAt(n);
            rows.add(((android.widget.TextView) row.findViewById(R.id.app_name)).getText() + " | "
                    + ((android.widget.TextView) row.findViewById(R.id.app_size)).getText());
        }
        return rows;
    }

    static android.view.View row(MainActivity activity, boolean backupTab, String name) {
        RecyclerView list = list(activity, backupTab);
        // Called for its layout pass, so the child views exist before the search; the first row
        // whose name starts with the given text wins.
        rows(activity, backupTab);
        for (int n = 0; n < list.getChildCount(); n++) {
            android.view.View row = list.getChildAt(n);
            if (((android.widget.TextView) row.findViewById(R.id.app_name)).getText().toString().startsWith(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(activity, backupTab));
    }

    /**
     * Picks an item of the popup menu that is showing.
     */
    static void choose(android.app.Activity activity, String title) {
        // The popup is the last window added to the window manager; its first ListView, found
        // depth first, holds the menu items.
        java.util.List<android.view.View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
        android.widget.ListView menu = findList(views.get(views.size() - 1));
        for (int n = 0; n < menu.getAdapter().getCount(); n++) {
            if (title.equals(((android.view.MenuItem) menu.getAdapter().getItem(n)).getTitle().toString())) {
                // A null view is enough for the item click; one idle pass lets the chosen action
                // run.
                menu.performItemClick(null, n, n);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search; null when the tree has no ListView.
     */
    private static android.widget.ListView findList(android.view.View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int n = 0; n < group.getChildCount(); n++) {
                android.widget.ListView found = findList(group.getChildAt(n));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The next activity the app started; for a chooser, the intent offered in it.
     */
    static android.content.Intent next(android.app.Activity activity) {
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        // A chooser is unwrapped to the intent inside it, so callers read the same extras either
        // way.
        return android.content.Intent.ACTION_CHOOSER.equals(intent.getAction())
                ? intent.getParcelableExtra(android.content.Intent.EXTRA_INTENT) : intent;
    }

    /**
     * The message of the latest dialog, or "".
     */
    static String message() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A MaterialDialog keeps its text in its content view and a platform dialog in
        // android.R.id.message; no dialog or no message view gives an empty string.
        android.widget.TextView message = dialog == null ? null : dialog instanceof com.afollestad.materialdialogs.MaterialDialog
                ? ((com.afollestad.materialdialogs.MaterialDialog) dialog).getContentView() : (android.widget.TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static java.io.File backupFolder() {
        // Read from the stored preference on every call, so it follows a folder the settings tests
        // change.
        return new java.io.File(us.lanlelin.utils.AppPrefs.getBackupPath(RuntimeEnvironment.getApplication()));
    }

    static byte[] archiveBytes() throws IOException {
        return java.nio.file.Files.readAllBytes(appArchive().toPath());
    }

    static RecyclerView list(MainActivity activity, boolean backupTab) {
        // The recyclerView field of the Backup tab when backupTab is true, otherwise that of the
        // Restore tab.
        return backupTab ? backupTab(activity).recyclerView : restoreTab(activity).recyclerView;
    }
}
