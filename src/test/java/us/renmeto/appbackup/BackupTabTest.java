/*
 * Drives the Backup tab of MainActivity from end to end: the app list, selection, backing up, the
 * row and action-mode menus, search, sort, layout and icon loading. Apps are installed into the
 * package manager before launch. Results are read back through the list rows, files in the backup
 * folder, toasts, and intents that were started. Loading and copying happen off the main thread,
 * so each check waits with Screens.waitFor, and waitFor(() -> true) is used to let pending
 * main-thread work run once. In the rows, list and row helpers, true picks the Backup tab's list
 * and false picks the Restore tab's list.
 */
package us.renmeto.appbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import us.lanlelin.backup.AppListFragment;
import us.renmeto.activities.BaseActivity;

/**
 * Robolectric provides the Android framework, so the activity, package manager and preferences all
 * run inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTabTest {

    /**
     * J2: installed apps with version, size and date; system apps only with the setting;
     * backed-up versions in the accent colour; Reload and swipe load again.
     */
    @Test
    public void listsInstalledApps() throws Exception {
        // An APK of 2048 bytes is shown as "2.05 kB": 2048 / 1000 = 2.048, which rounds to 2.05.
        Screens.install("com.example.alpha", "Alpha", "1.0", 1, false, new byte[2048]);
        // The true argument marks this app as a system app, so it stays hidden until
        // show_system_apps is turned on.
        Screens.install("com.example.sys", "Sys", "9", 9, true, new byte[10]);
        File folder = Screens.backupFolder();
        folder.mkdirs();
        // This backup matches the running app's own name and version, so only that row shows its
        // name in the accent colour, while Alpha stays black.
        Files.copy(Screens.appArchive().toPath(), new File(folder, "App Backup 1.0.apk").toPath());
        MainActivity activity = Screens.launchMain().get();

        String alpha = Screens.rows(activity, true).stream().filter(r -> r.startsWith("Alpha")).findFirst().get();
        // The text after the size and the spaces is the date, which the test does not check.
        assertTrue(alpha, alpha.startsWith("Alpha V1.0 | 2.05 kB   "));
        assertFalse(Screens.rows(activity, true).toString().contains("Sys"));
        TextView own = Screens.row(activity, true, "App Backup").findViewById(R.id.app_name);
        assertEquals(BaseActivity.accentColor, own.getCurrentTextColor());
        TextView plain = Screens.row(activity, true, "Alpha").findViewById(R.id.app_name);
        assertEquals(android.graphics.Color.BLACK, plain.getCurrentTextColor());

        // Changing the setting alone does not reload the list; the Reload menu item has to be
        // clicked first.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("show_system_apps", true).commit();
        shadowOf(activity).clickMenuItem(R.id.reload);
        Screens.waitFor(() -> Screens.rows(activity, true).toString().contains("Sys V9"));

        Screens.install("com.example.gamma", "Gamma", "3", 3, false, new byte[1]);
        ((AppListFragment) Screens.backupTab(activity)).onRefresh();
        Screens.waitFor(() -> Screens.rows(activity, true).toString().contains("Gamma V3"));
    }

    /**
     * J3: select by tap and long press, back up the selected APKs byte for byte; the Restore tab
     * then lists the copies; a copy that fails is listed; nothing selected gives a toast.
     */
    @Test
    public void backsUpSelectedApps() throws Exception {
        // Real archive bytes are used so that each copy can be compared byte for byte with the
        // source.
        byte[] apk = Screens.archiveBytes();
        Screens.install("com.example.alpha", "Alpha", "1.0", 1, false, apk);
        Screens.install("com.example.beta", "Beta", "2.0", 2, false, apk);
        // Ghost's APK is deleted after launch, so its row exists but its copy fails, and that
        // failure appears in the message.
        File ghost = new File(Screens.install("com.example.ghost", "Ghost", "1", 1, false, apk).applicationInfo.sourceDir);
        // This backup has no matching installed app; it is the one not-installed entry in the
        // Restore tab.
        File fern = Screens.notInstalledBackup();
        MainActivity activity = Screens.launchMain().get();
        ghost.delete();
        View backup = Screens.backupTab(activity).getView().findViewById(R.id.bkp);

        backup.performClick();
        // With nothing selected, the backup button only shows this toast.
        assertEquals("Select an app first", ShadowToast.getTextOfLatestToast());

        Screens.row(activity, true, "Alpha").performClick();
        Screens.waitFor(() -> true);
        Screens.row(activity, true, "Beta").performLongClick();
        Screens.row(activity, true, "Ghost").performClick();
        Screens.waitFor(() -> true);
        // actionMode is a private field of the fragment, so it is read through reflection.
        ActionMode mode = ReflectionHelpers.getField(Screens.backupTab(activity), "actionMode");
        assertEquals("3 selected", mode.getTitle().toString());

        backup.performClick();
        // Backup copies are named after the app name and version, as in "Alpha 1.0.apk".
        File alpha = new File(Screens.backupFolder(), "Alpha 1.0.apk");
        File beta = new File(Screens.backupFolder(), "Beta 2.0.apk");
        Screens.waitFor(() -> Screens.message().contains("Ghost v1"));
        assertArrayEquals(apk, Files.readAllBytes(alpha.toPath()));
        assertArrayEquals(apk, Files.readAllBytes(beta.toPath()));
        // The Restore tab then lists Alpha, Beta and the fern backup, which makes 3 rows; Ghost's
        // failed copy is not among them.
        Screens.waitFor(() -> Screens.rows(activity, false).size() == 3);
        // the fresh backups are of installed apps
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        Screens.waitFor(() -> true);
        shadowOf(activity).clickMenuItem(R.id.sortbyinstalled);
        // Installed first puts the only backup without an installed app last, at index 2 of the 3
        // rows.
        assertEquals(fern.getPath(), ((us.renmeto.adapters.AppListAdapter) Screens.list(activity, false).getAdapter()).getItem(2).getPath());
        shadowOf(activity).clickMenuItem(R.id.sortbynotinstalled);
        // Not installed first moves that same backup to index 0.
        assertEquals(fern.getPath(), ((us.renmeto.adapters.AppListAdapter) Screens.list(activity, false).getAdapter()).getItem(0).getPath());
    }

    /**
     * J3: the check button cycles non-system (not yet backed up) / all / none.
     */
    @Test
    public void checkButtonCyclesSelection() throws Exception {
        // Alpha is not backed up, but the running app has a matching file in the backup folder,
        // which sets up the first step of the cycle.
        Screens.install("com.example.alpha", "Alpha", "1.0", 1, false, new byte[1]);
        Screens.backupFolder().mkdirs();
        Files.copy(Screens.appArchive().toPath(), new File(Screens.backupFolder(), "App Backup 1.0.apk").toPath());
        MainActivity activity = Screens.launchMain().get();
        AppListFragment tab = Screens.backupTab(activity);
        View check = tab.getView().findViewById(R.id.check1);
        check.performClick();
        // The first press selects only the app without a backup, so 1; the second press selects
        // all, so 2; the third press clears the selection, so 0.
        assertEquals(1, selected(tab));
        check.performClick();
        assertEquals(2, selected(tab));
        check.performClick();
        assertEquals(0, selected(tab));
    }

    private static int selected(AppListFragment tab) {
        // recyclerView is read directly as a field of the fragment.
        return ((us.renmeto.adapters.AppListAdapter) tab.recyclerView.getAdapter()).countSelected();
    }

    /**
     * J4: the row menu's Launch, View, Uninstall, Share, Details; the action mode's Delete and
     * Share.
     */
    @Test
    public void rowMenuAndActionModeStartTheirIntents() throws Exception {
        Screens.install("com.example.alpha", "Alpha", "1.0", 1, false, new byte[1]);
        MainActivity activity = Screens.launchMain().get();
        View option = Screens.row(activity, true, "Alpha").findViewById(R.id.optionbutton);

        option.performClick();
        Screens.choose(activity, "View");
        assertEquals("market://details?id=com.example.alpha", Screens.next(activity).getDataString());
        option.performClick();
        Screens.choose(activity, "Uninstall");
        Intent uninstall = Screens.next(activity);
        // Uninstall is expected as ACTION_DELETE with a package: URI for the app.
        assertEquals(Intent.ACTION_DELETE + " package:com.example.alpha", uninstall.getAction() + " " + uninstall.getDataString());
        option.performClick();
        Screens.choose(activity, "Share");
        assertTrue(Screens.next(activity).getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("com.example.alpha.apk"));
        option.performClick();
        Screens.choose(activity, "Details");
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", Screens.next(activity).getAction());
        // With activity checking on, starting an intent that no activity resolves fails, so Launch
        // ends in the "App not found" toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        option.performClick();
        Screens.choose(activity, "Launch");
        assertEquals("App not found", ShadowToast.getTextOfLatestToast());

        Screens.row(activity, true, "Alpha").performLongClick();
        Screens.waitFor(() -> true);
        // Checking is turned off again so that the Delete and Share intents are recorded instead
        // of failing.
        shadowOf(activity.getApplication()).checkActivities(false);
        ActionMode mode = ReflectionHelpers.getField(Screens.backupTab(activity), "actionMode");
        ((MenuBuilder) mode.getMenu()).performItemAction(mode.getMenu().findItem(R.string.delete), 0);
        assertEquals("package:com.example.alpha", Screens.next(activity).getDataString());
        ((MenuBuilder) mode.getMenu()).performItemAction(mode.getMenu().findItem(R.string.share), 0);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, Screens.next(activity).getAction());
    }

    /**
     * J7: search by name, the sort orders and list/grid, remembered for the tab.
     */
    @Test
    public void searchSortAndViewAreRemembered() throws Exception {
        Screens.install("com.example.alpha", "Alpha", "1.0", 1, false, new byte[1]);
        Screens.install("com.example.beta", "beta", "1.0", 1, false, new byte[1]);
        MainActivity activity = Screens.launchMain().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer opens on launch, so it is closed before the toolbar menu is reached.
        drawer.closeDrawers();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Screens.waitDrawn(activity.getWindow().getDecorView(), () -> toolbar.getMenu().findItem(R.id.action_search) != null);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Search ignores case: "ALP" matches only Alpha, and the empty query brings back all 3
        // rows, which include the running app.
        search.setQuery("ALP", false);
        Screens.waitFor(() -> Screens.rows(activity, true).size() == 1);
        search.setQuery("", false);
        Screens.waitFor(() -> Screens.rows(activity, true).size() == 3);

        shadowOf(activity).clickMenuItem(R.id.sortbynamed);
        // Name descending without regard to case gives "beta" > "app backup" > "alpha", because at
        // the second letter 'p' sorts after 'l'.
        assertEquals(Arrays.asList("beta", "App Backup", "Alpha"), names(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_view_as_grid);
        assertTrue(Screens.list(activity, true).getLayoutManager() instanceof GridLayoutManager);

        // A second launch of the screen must bring back the saved sort order and the grid layout
        // for this tab.
        MainActivity again = Screens.launchMain().get();
        assertEquals(Arrays.asList("beta", "App Backup", "Alpha"), names(again));
        assertTrue(Screens.list(again, true).getLayoutManager() instanceof GridLayoutManager);
        shadowOf(again).clickMenuItem(R.id.menu_view_as_simple);
        // GridLayoutManager extends LinearLayoutManager, so the extra check is the only way to
        // tell a list from a grid.
        assertTrue(Screens.list(again, true).getLayoutManager() instanceof LinearLayoutManager
                && !(Screens.list(again, true).getLayoutManager() instanceof GridLayoutManager));
    }

    private static java.util.List<String> names(MainActivity activity) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // items is the adapter's current list in display order.
        for (us.renmeto.model.AppInfo app : ((us.renmeto.adapters.AppListAdapter) Screens.list(activity, true).getAdapter()).items) {
            names.add(app.getName());
        }
        return names;
    }

    /**
     * J16: each row's icon is loaded from its APK through Picasso's request handler.
     */
    @Test
    public void rowIconsLoadFromTheApk() throws Exception {
        Screens.install("com.example.alpha", "Alpha", "1.0", 1, false, Screens.archiveBytes());
        MainActivity activity = Screens.launchMain().get();
        Screens.waitFor(() -> iconLoaded(activity, "Alpha"));

        // while a finger drags the list, icons wait; a row added meanwhile gets its icon once the list rests
        View list = Screens.list(activity, true);
        // The move of 200 pixels from y 100 to y 300 is past the touch slop, so the list enters a
        // scrolling state and holds its icon loads.
        drag(list, MotionEvent.ACTION_DOWN, 100, 0);
        drag(list, MotionEvent.ACTION_MOVE, 300, 10);
        Screens.install("com.example.gamma", "Gamma", "3", 3, false, Screens.archiveBytes());
        ((AppListFragment) Screens.backupTab(activity)).onRefresh();
        Screens.waitFor(() -> Screens.rows(activity, true).toString().contains("Gamma V3"));
        // The loop gives the main thread repeated chances to run, so an icon that loaded in spite
        // of the drag would be seen.
        for (int n = 0; n < 20; n++) {
            Screens.waitFor(() -> true);
        }
        assertFalse(iconLoaded(activity, "Gamma"));
        // Lifting the finger lets the list come to rest, and Gamma's icon then loads.
        drag(list, MotionEvent.ACTION_UP, 300, 5000);
        Screens.waitFor(() -> iconLoaded(activity, "Gamma"));
    }

    private static boolean iconLoaded(MainActivity activity, String name) {
        ImageView icon = Screens.row(activity, true, name).findViewById(R.id.app_icon);
        // The drawable is recognised by its simple class name, so an icon set directly without
        // Picasso does not count as loaded.
        return icon.getDrawable() != null && icon.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    private static void drag(View list, int action, int y, long time) {
        // The event has down time 0, x fixed at 100, and no meta state; only the action, y and
        // event time change between calls.
        list.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 100, y, 0));
    }
}
