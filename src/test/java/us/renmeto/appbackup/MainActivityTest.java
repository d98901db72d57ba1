/*
 * Checks the main screen under Robolectric: its tabs, drawer, menu, ad, the promo dialog, the
 * intents started from menu and drawer items, and the handling of Back. Screens.launchMain builds
 * the activity, and the started intents are pulled one at a time with Screens.next or the shadow's
 * getNextStartedActivity. The helpers read the latest MaterialDialog, press one of its buttons and
 * flush the main thread, and they turn an intent into "action data" so that one string can be
 * compared.
 */
package us.renmeto.appbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import us.lanlelin.utils.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MaterialDialog latestDialog() {
        // ShadowDialog only keeps the most recent dialog, so this returns whatever dialog the last
        // action opened.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(MaterialDialog dialog, DialogAction button) {
        dialog.getActionButton(button).performClick();
        Screens.waitFor(() -> true);
    }

    private static String next(MainActivity activity) {
        Intent intent = Screens.next(activity);
        // An intent without data adds "null" to the string, as expected for SEND below.
        return intent.getAction() + " " + intent.getDataString();
    }

    /**
     * J1: tabs, drawer, menu, ads; the promo dialog until a button is pressed.
     */
    @Test
    public void mainScreenOpensWithTabsDrawerMenuAdsAndPromo() {
        MainActivity activity = Screens.launchMain().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Backup", tabs.getTabAt(0).getText());
        assertEquals("Restore", tabs.getTabAt(1).getText());
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // The drawer has 8 entries, and the last one, at position 7, is Help & Feedback.
        assertEquals(8, drawer.getAdapter().getCount());
        assertEquals("Help & Feedback", drawer.getAdapter().getItem(7));
        TextView ad = Screens.backupTab(activity).getView().findViewById(R.id.ad);
        // The free version shows the ad in the Backup tab.
        assertEquals(View.VISIBLE, ad.getVisibility());

        MaterialDialog promo = latestDialog();
        assertEquals("File Manager", promo.getTitleView().getText().toString());
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawers();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The options menu is filled in only after the window is drawn, so the test waits for the
        // quit item first.
        Screens.waitDrawn(activity.getWindow().getDecorView(), () -> toolbar.getMenu().findItem(R.id.quit) != null);
        assertNotNull(toolbar.getMenu().findItem(R.id.unlock_pro));
        assertNotNull(toolbar.getMenu().findItem(R.id.sortbyname));

        // Resetting the dialog record makes the next launch's promo dialog, or its absence,
        // visible on its own.
        ShadowDialog.reset();
        Screens.launchMain();
        assertNotNull("shows again until answered", ShadowDialog.getLatestDialog());
        // Pressing the negative button counts as an answer, so the launch after it opens no promo
        // dialog.
        click(latestDialog(), DialogAction.NEGATIVE);
        ShadowDialog.reset();
        Screens.launchMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * J12: options menu and drawer items start their intents; a promo code is refused.
     */
    @Test
    public void menuAndDrawerItemsStartTheirIntents() {
        MainActivity activity = Screens.launchMain().get();
        String pkg = activity.getPackageName();
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals("android.intent.action.VIEW market://details?id=" + pkg, next(activity));
        shadowOf(activity).clickMenuItem(R.id.gopro);
        // Go Pro opens the store page for the package name followed by "pro".
        assertEquals("android.intent.action.VIEW market://details?id=" + pkg + "pro", next(activity));
        shadowOf(activity).clickMenuItem(R.id.freeapp);
        assertEquals("android.intent.action.VIEW market://details?id=" + pkg, next(activity));
        shadowOf(activity).clickMenuItem(R.id.more);
        assertEquals("android.intent.action.VIEW market://search?q=exampledev", next(activity));
        shadowOf(activity).clickMenuItem(R.id.setting);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // Drawer positions 1, 5, 6 and 7 lead to the file manager store page, the settings, the
        // rating page and a SEND intent.
        drawer.performItemClick(null, 1, 1);
        assertEquals("android.intent.action.VIEW market://details?id=com.tools.apps.filemanager", next(activity));
        drawer.performItemClick(null, 5, 5);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(null, 6, 6);
        assertEquals("android.intent.action.VIEW market://details?id=" + pkg, next(activity));
        drawer.performItemClick(null, 7, 7);
        assertEquals("android.intent.action.SEND null", next(activity));

        shadowOf(activity).clickMenuItem(R.id.unlock_pro);
        MaterialDialog unlock = latestDialog();
        ((EditText) unlock.findViewById(R.id.backuptext)).setText("FREE-PRO");
        click(unlock, DialogAction.POSITIVE);
        assertEquals("INVALID_CODE", Screens.message());
        assertFalse(AppPrefs.getInstance(activity).getBoolean("proversion", false));
    }

    /**
     * J12: a drawer item opens the sibling app when it is installed.
     */
    @Test
    public void drawerOpensAnInstalledSiblingApp() throws Exception {
        Screens.install("us.renmeto.appshare", "App Share", "1", 1, false, new byte[]{1});
        android.content.pm.ResolveInfo main = new android.content.pm.ResolveInfo();
        main.activityInfo = new android.content.pm.ActivityInfo();
        main.activityInfo.packageName = "us.renmeto.appshare";
        main.activityInfo.name = "us.renmeto.appshare.Main";
        // Registering a launcher activity for the package lets the drawer entry resolve it and
        // start it directly.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage("us.renmeto.appshare"), main);
        MainActivity activity = Screens.launchMain().get();
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, 4, 4);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("us.renmeto.appshare.Main", started.getComponent().getClassName());
    }

    /**
     * J13: Back closes an open drawer first; then the free version's exit ad shows nothing and
     * the screen closes.
     */
    @Test
    public void backClosesTheDrawerThenTheScreen() {
        MainActivity activity = Screens.launchMain().get();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // The drawer starts open, so the first Back press only closes it and the screen stays.
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        Screens.waitDrawn(activity.getWindow().getDecorView(), () -> !drawerLayout.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The free version's exit ad shows no toast before the screen closes.
        assertEquals(null, ShadowToast.getLatestToast());
    }
}
