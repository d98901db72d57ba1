/*
 * Runs the shared screens under Robolectric and checks that each one loads its layout and
 * recolours its bars after a theme change. The helper first commits a starting colour and a solid
 * action bar, then builds the screen. It then stores GREEN, broadcasts theme_color_changed, and
 * runs the main looper so the receiver handles the broadcast. The tests then check further views,
 * and they destroy each screen so that later preference changes reach only live screens.
 */
package us.renmeto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import us.renmeto.appbackup.R;
import us.renmeto.fragments.ThemeFragment;

/**
 * J15: the shared screens open with their layouts and take a new colour from theme_color_changed.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {
    /**
     * Any opaque colour that differs from the starting theme_color works here; the check only
     * needs the colour to change.
     */
    private static final int GREEN = 0xFF4CAF50;

    private static <T extends AppCompatActivity> ActivityController<T> openAndRecolour(Class<T> type) {
        // commit writes synchronously, so the screen sees a solid bar and the starting colour
        // while it is being set up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("solid_action_bar", true).putInt("theme_color", 0xFF3F51B5).commit();
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        T activity = controller.get();
        // The stored colour is changed together with the broadcast, so a screen that reads the
        // preference agrees with a screen that reads the extra.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("theme_color", GREEN).commit();
        activity.sendBroadcast(new Intent("theme_color_changed").putExtra("color", GREEN));
        // The broadcast is delivered on the main looper, so without this idle call the assertion
        // would run before the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast only succeeds when a solid bar is painted as a ColorDrawable, so this line
        // checks both the bar style and its colour.
        assertEquals(GREEN, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        return controller;
    }

    /**
     * Without a solid action bar the bar takes the theme's drawable; the bar settings and the
     * base theme take effect when they change.
     */
    @Test
    public void barSettingsTakeEffect() {
        ActivityController<MaterialActivity> screen = Robolectric.buildActivity(MaterialActivity.class).setup();
        MaterialActivity activity = screen.get();
        // The solid_action_bar setting has not been written here, so the toolbar keeps the theme's
        // BitmapDrawable.
        assertTrue(activity.findViewById(R.id.toolbar).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("tinted_navigation_bar", true).commit();
        // The navigation bar is expected to take BaseActivity.primaryColor as soon as the setting
        // is committed.
        assertEquals(BaseActivity.primaryColor, activity.getWindow().getNavigationBarColor());
        // The base_theme value "0" selects the dark theme; the looper is run so the resulting
        // change is handled before isDarkTheme is checked.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("base_theme", "0").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BaseActivity.isDarkTheme());
    }

    /**
     * A closed screen no longer reacts to a theme setting.
     */
    @Test
    public void closedScreensStopListening() {
        for (Class<? extends AppCompatActivity> type : java.util.Arrays.asList(MaterialActivity.class,
                MaterialTabsActivity.class, MaterialFragmentAcitivity.class, us.renmeto.appbackup.MainActivity.class)) {
            // Each screen goes through the whole lifecycle down to destroy before any setting
            // changes.
            Robolectric.buildActivity(type).setup().pause().stop().destroy();
        }
        // This test has no assertions: it passes as long as no destroyed screen fails while
        // reacting to these changes.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("solid_action_bar", true).putString("base_theme", "0").commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void materialActivity() {
        ActivityController<MaterialActivity> screen = openAndRecolour(MaterialActivity.class);
        assertTrue(screen.get().findViewById(R.id.container) != null);
        // The screen is torn down so that its listeners cannot react to the preferences written by
        // the next test.
        screen.pause().stop().destroy();
    }

    @Test
    public void materialTabsActivity() {
        ActivityController<MaterialTabsActivity> screen = openAndRecolour(MaterialTabsActivity.class);
        PagerSlidingTabStrip tabs = screen.get().findViewById(R.id.tabs);
        // The tab strip is recoloured by the same broadcast as the toolbar.
        assertEquals(GREEN, ((ColorDrawable) tabs.getBackground()).getColor());
        screen.pause().stop().destroy();
    }

    @Test
    public void materialFragmentActivity() {
        ActivityController<MaterialFragmentAcitivity> screen = openAndRecolour(MaterialFragmentAcitivity.class);
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ThemeFragment);
        // The fragment keeps the colour in a static field, which the broadcast is expected to
        // update.
        assertEquals(GREEN, ThemeFragment.primaryColor);
        screen.pause().stop().destroy();
    }
}
