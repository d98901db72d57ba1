/*
 * Activity with a toolbar and an optional navigation drawer that keeps its colors in step with the
 * theme settings. It themes itself in onCreate and then listens in two ways. Preference changes
 * adjust the bars in place, or restart the activity when the theme or the action-bar style
 * changes. A theme_color_changed broadcast triggers refreshTheme. Both listeners are registered in
 * onCreate and removed in onDestroy.
 */
package us.renmeto.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import us.renmeto.appbackup.R;
import us.renmeto.fragments.NavigationDrawerFragment;
import us.renmeto.image.DeviceUtils;
import us.renmeto.theme.ThemeUtils;

public class MaterialActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Inner class, so onReceive can call this activity's refreshTheme.
     */
    private ThemeReceiver themeReceiver = new ThemeReceiver();
    protected NavigationDrawerFragment navigationFragment;
    protected ActionBar actionBar;

    public static boolean isMaterial() {
        return DeviceUtils.hasLollipop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the theme calls below, which read their settings through ThemeUtils.
        ThemeUtils.init(this);
        applyBaseTheme(this);
        applyThemeColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        setupToolbar();
        ThemeUtils.getPreferences().registerOnSharedPreferenceChangeListener(this);
        // Valid only after setupToolbar has installed the toolbar as the action bar.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        applyColor(primaryColor);
        IntentFilter intentFilter = new IntentFilter("theme_color_changed");
        registerReceiver(themeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(themeReceiver);
        ThemeUtils.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys match case-insensitively. Bar tint changes are applied in place. Style and theme
        // changes restart the activity, because the style is only set in onCreate.
        if (key.equalsIgnoreCase("tinted_navigation_bar")) {
            applyNavigationBar();
        } else if (key.equalsIgnoreCase("tinted_status_bar")) {
            applyStatusBar();
        } else if (key.equalsIgnoreCase("solid_action_bar")) {
            if (DeviceUtils.hasHoneycomb()) {
                // recreate exists from Honeycomb on. Older versions finish and relaunch with the
                // same intent instead.
                recreate();
            } else {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        } else if (key.equalsIgnoreCase("base_theme")) {
            // Updates the shared static at once; the restarted onCreate reads it again through
            // applyBaseTheme.
            baseTheme = ThemeUtils.getBaseTheme();
            if (DeviceUtils.hasHoneycomb()) {
                recreate();
            } else {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    }

    public final void refreshTheme() {
        // applyThemeColor reloads primaryColor from the stored setting and returns it. The bars
        // therefore take the stored color, not a value assigned to primaryColor just before.
        applyColor(applyThemeColor());
        if (navigationFragment != null) {
            // Redraws the drawer items so they pick up the new colors.
            if (navigationFragment.adapter != null) {
                navigationFragment.adapter.notifyDataSetChanged();
            }
        }
        // Announces the change to any receiver listening for REFRESH_APP; the package-name extra
        // is empty.
        Intent refreshIntent = new Intent("REFRESH_APP");
        refreshIntent.putExtra("pkgname", "");
        sendBroadcast(refreshIntent);
    }

    @Override
    public final void onNavigationDrawerItemSelected(int position) {
    }

    @Override
    public void onBackPressed() {
        // A null fragment means there is no drawer, so back goes to the default handling.
        boolean mIsDrawerOpen = (navigationFragment != null &&
                navigationFragment.isDrawerOpen());
        if (mIsDrawerOpen) {
            if (navigationFragment != null) {
                navigationFragment.closeDrawer();
            }
        } else {
            super.onBackPressed();
        }
    }

    private final class ThemeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("theme_color_changed".equals(action)) {
                // Falls back to Color.RED when the broadcast carries no color. refreshTheme then
                // replaces it with the stored color.
                primaryColor = intent.getIntExtra("color", Color.RED);
                refreshTheme();
            }
        }
    }
}
