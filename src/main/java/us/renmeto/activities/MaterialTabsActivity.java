/*
 * Tabbed activity: a ViewPager under a PagerSlidingTabStrip, themed and kept current like the
 * other Material activities. onCreate applies the base theme and color, sets up the toolbar, the
 * tab strip and the pager background, and then colors the bars. Preference changes either adjust
 * the bars in place or restart the activity. A theme_color_changed broadcast runs refreshTheme,
 * which recolors the bars and the tab strip together. Both listeners are registered in onCreate
 * and dropped in onDestroy.
 */
package us.renmeto.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import us.renmeto.appbackup.R;
import us.renmeto.fragments.NavigationDrawerFragment;
import us.renmeto.image.DeviceUtils;
import us.renmeto.theme.ThemeUtils;

public class MaterialTabsActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, ViewPager.OnPageChangeListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ThemeReceiver themeReceiver = new ThemeReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme setup comes before super.onCreate so the chosen style applies when the layout
        // inflates.
        ThemeUtils.init(this);
        applyBaseTheme(this);
        applyThemeColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_tabs);
        setupToolbar();
        ThemeUtils.getPreferences().registerOnSharedPreferenceChangeListener(this);
        // Needs setupToolbar to have run first, or getSupportActionBar returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // Stretches the tabs so they share the strip's full width.
        tabStrip.setShouldExpand(true);

        // The pager background follows the base theme, so pages without their own background match
        // it.
        if (isLightTheme()) {
            viewPager.setBackgroundResource(R.color.background_light);
        } else {
            viewPager.setBackgroundResource(R.color.background_dark);
        }
        // The strip is styled from the same solid-action-bar setting that applyColor uses for the
        // action bar next.
        updateTabStrip();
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
        // Same handling as the other Material activities: bar tints change in place, and style or
        // theme changes restart the activity.
        if (key.equalsIgnoreCase("tinted_navigation_bar")) {
            applyNavigationBar();
        } else if (key.equalsIgnoreCase("tinted_status_bar")) {
            applyStatusBar();
        } else if (key.equalsIgnoreCase("solid_action_bar")) {
            if (DeviceUtils.hasHoneycomb()) {
                recreate();
            } else {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        } else if (key.equalsIgnoreCase("base_theme")) {
            baseTheme = ThemeUtils.getBaseTheme();
            if (DeviceUtils.hasHoneycomb()) {
                // recreate needs Honeycomb or later; older versions finish and start the same
                // intent.
                recreate();
            } else {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    }

    private void updateTabStrip() {
        if (tabStrip != null) {
            // Mirrors the action bar. The solid style fills the strip with the stored theme color;
            // otherwise the strip uses the same light or dark action-bar drawable.
            if (ThemeUtils.isSolidActionBar()) {
                tabStrip.setBackgroundColor(ThemeUtils.getThemeColor(this));
            } else {
                if (isLightTheme()) {
                    tabStrip.setBackgroundResource(R.drawable.action_bar_light);
                } else {
                    tabStrip.setBackgroundResource(R.drawable.action_bar_dark);
                }
            }
            // The indicator takes the other theme's background, dark on a light theme and light on
            // a dark one, so it stands out against the strip.
            if (isLightTheme()) {
                tabStrip.setIndicatorColorResource(R.color.background_dark);
            } else {
                tabStrip.setIndicatorColorResource(R.color.background_light);
            }
        }
    }

    public final void refreshTheme() {
        applyColor(applyThemeColor());
        // Runs after applyColor, so the strip follows the stored color that applyThemeColor just
        // reloaded.
        updateTabStrip();
        // Tells any REFRESH_APP receivers to refresh; the package-name extra is empty.
        Intent refreshIntent = new Intent("REFRESH_APP");
        refreshIntent.putExtra("pkgname", "");
        sendBroadcast(refreshIntent);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public final void onNavigationDrawerItemSelected(int position) {
    }

    private final class ThemeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("theme_color_changed".equals(action)) {
                // A missing color extra falls back to Color.GREEN. refreshTheme then reloads
                // primaryColor from the stored setting.
                primaryColor = intent.getIntExtra(
                        "color", Color.GREEN);
                refreshTheme();
            }
        }
    }
}
