/*
 * Robolectric tests of the rules beneath the lists, called directly without the main screen. They
 * cover BackupManager's loading and matching of backups against installed packages, the Picasso
 * icon handlers, the adapter's search filter and each sort comparator. Packages are installed
 * through Screens with real APK files. AppInfo rows for the filter and sort tests come from the
 * local app() helper.
 */
package us.renmeto.appbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.renmeto.model.AppInfo;
import us.renmeto.sort.comparators.InstallTimeComparator;
import us.renmeto.sort.comparators.InstallTimeDescComparator;
import us.renmeto.sort.comparators.InstalledFirstComparator;
import us.renmeto.sort.comparators.NameComparator;
import us.renmeto.sort.comparators.NameDescComparator;
import us.renmeto.sort.comparators.NotInstalledFirstComparator;
import us.renmeto.sort.comparators.StatusComparator;
import us.renmeto.sort.comparators.StatusDescComparator;

/**
 * The rules the lists rest on: matching backups to installed versions, reading the backup
 * folder, the search snapshot and the sort orders.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The first app whose title equals the string exactly; the test fails, naming the string, when
     * none does.
     */
    private static AppInfo find(List<AppInfo> apps, String packageName) {
        for (AppInfo app : apps) {
            if (app.getTitle().equals(packageName)) return app;
        }
        throw new AssertionError(packageName);
    }

    /**
     * A backup matches an installed app by package, ignoring case, and versionCode; the folder's
     * unreadable and non-APK files are left out.
     */
    @Test
    public void backupsMatchInstalledVersions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = Screens.backupFolder();
        folder.mkdirs();
        Files.copy(Screens.appArchive().toPath(), new File(folder, "App Backup 1.0.apk").toPath());
        // Three bytes are no readable archive and a .txt file is no APK, yet the backup list must
        // hold only the real copy.
        Files.write(new File(folder, "broken.apk").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(folder, "notes.txt").toPath(), new byte[]{1});
        // Two installs of one package in different cases, with versionCode 1 and 2. The hidden
        // flag below marks a match, so the backup pairs with the code-1 install despite the case
        // and not with the code-2 one.
        Screens.install("US.RENMETO.APPBACKUP", "Upper", "1.0", 1, false, new byte[1]);
        Screens.install("us.renmeto.AppBackup", "Newer", "2.0", 2, false, new byte[1]);

        List<AppInfo> installed = BackupManager.loadInstalledApps(false, context);
        assertEquals(1, BackupManager.getBackupApps().size());
        assertTrue(BackupManager.getBackupApps().get(0).isHidden());
        assertTrue(find(installed, "US.RENMETO.APPBACKUP").isHidden());
        assertFalse(find(installed, "us.renmeto.AppBackup").isHidden());

        // a package added twice leaves with its removal
        BackupManager.addInstalledApp("us.renmeto.AppBackup", context);
        BackupManager.addInstalledApp("us.renmeto.AppBackup", context);
        BackupManager.removeInstalledApp("us.renmeto.appbackup");
        assertTrue(BackupManager.getInstalledApps().stream().noneMatch(a -> a.getTitle().equalsIgnoreCase("us.renmeto.appbackup")));
    }

    /**
     * Row icons: "app:" takes a package name, "installedApp:" an APK path.
     */
    @Test
    public void iconHandlersLoadByPackageAndByPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Screens.install("com.example.alpha", "Alpha", "1", 1, false, new byte[1]);
        // The icon set here is what the "app:" handler must turn into a bitmap.
        org.robolectric.Shadows.shadowOf(context.getPackageManager())
                .setApplicationIcon("com.example.alpha", new android.graphics.drawable.ColorDrawable(0xFF00FF00));
        com.squareup.picasso.Request byPackage = new com.squareup.picasso.Request.Builder(
                android.net.Uri.parse("app:com.example.alpha")).build();
        us.renmeto.handler.AppIconRequestHandler app = new us.renmeto.handler.AppIconRequestHandler(context);
        assertTrue(app.canHandleRequest(byPackage));
        assertTrue(app.load(byPackage, 0).getBitmap() != null);
        com.squareup.picasso.Request byPath = new com.squareup.picasso.Request.Builder(
                android.net.Uri.parse("installedApp:" + Screens.appArchive().getAbsolutePath())).build();
        us.renmeto.handler.InstalledAppRequestHandler installed = new us.renmeto.handler.InstalledAppRequestHandler(context);
        // The path handler refuses an "app:" URI, so the two schemes stay apart.
        assertFalse(installed.canHandleRequest(byPackage));
        assertTrue(installed.load(byPath, 0).getBitmap() != null);
    }

    /**
     * The first search copies the rows; a wider query brings back rows a narrower one removed.
     */
    @Test
    public void searchWidensFromTheSnapshot() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        final us.renmeto.adapters.AppListAdapter adapter = new us.renmeto.adapters.AppListAdapter(activity, null, R.layout.folder_list_item);
        adapter.setItems(new ArrayList<>(Arrays.asList(app("Alpha", 1, false, false), app("Alpine", 2, false, false), app("Beta", 3, false, false))));
        // Filtering runs off the main thread and posts back to it, hence each wait. "alph" keeps
        // only Alpha; "AL" must bring back Alpine, which the narrower query removed, so matching
        // ignores case and starts from the first snapshot rather than the current rows; the empty
        // query restores all three.
        adapter.getFilter().filter("alph");
        Screens.waitFor(() -> adapter.getItemCount() == 1);
        adapter.getFilter().filter("AL");
        Screens.waitFor(() -> adapter.getItemCount() == 2);
        adapter.getFilter().filter("");
        Screens.waitFor(() -> adapter.getItemCount() == 3);
    }

    /**
     * The second argument, named date, is stored with setSize; the install-time orders below
     * follow it.
     */
    private static AppInfo app(String name, long date, boolean hidden, boolean installed) {
        AppInfo app = new AppInfo();
        app.setName(name);
        app.setSize(date);
        app.setHidden(hidden);
        app.setInstalled(installed);
        return app;
    }

    /**
     * Sorts a copy so the varargs array keeps its order and returns the names joined;
     * Collections.sort is stable, so ties keep their argument order.
     */
    private static String order(Comparator<AppInfo> comparator, AppInfo... apps) {
        List<AppInfo> list = new ArrayList<>(Arrays.asList(apps));
        Collections.sort(list, comparator);
        StringBuilder names = new StringBuilder();
        for (AppInfo app : list) names.append(app.getName());
        return names.toString();
    }

    /**
     * The eight sort orders.
     */
    @Test
    public void sortOrders() {
        AppInfo a = app("a", 3, true, false);
        AppInfo b = app("B", 1, false, true);
        AppInfo c = app("c", 2, false, false);
        // Names compare ignoring case: a case-sensitive order would put "B" before "a".
        assertEquals("aBc", order(new NameComparator(), c, a, b));
        assertEquals("cBa", order(new NameDescComparator(), a, c, b));
        assertEquals("Bca", order(new StatusComparator(), a, b, c));
        assertEquals("aBc", order(new StatusDescComparator(), b, a, c));
        // By the second argument (B 1, c 2, a 3), ascending gives Bca and descending acB.
        assertEquals("Bca", order(new InstallTimeComparator(), a, b, c));
        assertEquals("acB", order(new InstallTimeDescComparator(), b, a, c));
        // B is the only installed app and goes first, while a and c tie and keep their input
        // order; the reverse order puts a and c first and B last.
        assertEquals("Bac", order(new InstalledFirstComparator(), a, b, c));
        assertEquals("acB", order(new NotInstalledFirstComparator(), a, b, c));
    }
}
