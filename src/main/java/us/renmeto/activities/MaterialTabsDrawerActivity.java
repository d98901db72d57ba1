/*
 * Hosts a tab strip bound to a ViewPager and an optional navigation drawer, and keeps their
 * colours in step with the theme settings. Callers set up pages in order: setFragmentListener,
 * then addFragment for each page, then setupViewPager, and setupDrawer when the layout has a
 * drawer. Theme changes arrive in two ways. Preference changes go through
 * onSharedPreferenceChanged, which reapplies a bar tint or rebuilds the activity, and the
 * theme_color_changed broadcast recolours in place through refreshTheme. Both listeners are
 * registered in onCreate and removed in onDestroy.
 */
package us.renmeto.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import us.renmeto.appbackup.R;
import us.renmeto.adapters.ColorPagerAdapter;
import us.renmeto.callbacks.Marker;
import us.renmeto.fragments.NavigationDrawerFragment;
import us.renmeto.image.DeviceUtils;
import us.renmeto.theme.ThemeUtils;

/**
 * Tabbed screen with a navigation drawer. Pages come from a ColorPagerAdapter that callers fill.
 */
public class MaterialTabsDrawerActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private NavigationDrawerFragment navigationFragment;
    private ColorPagerAdapter pagerAdapter;
    /**
     * Created with the activity, so onDestroy unregisters the same instance that onCreate
     * registered.
     */
    private ThemeReceiver themeReceiver = new ThemeReceiver();
    private Marker fragmentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ThemeUtils.init comes before the later ThemeUtils calls in this method, getPreferences
        // and, through updateTabStyle, isSolidActionBar.
        ThemeUtils.init(this);
        applyBaseTheme(this);
        applyThemeColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_tabs_drawer);
        setupToolbar();
        // Registered here and removed in onDestroy; the bar tint, solid action bar and base theme
        // keys are handled in onSharedPreferenceChanged.
        ThemeUtils.getPreferences().registerOnSharedPreferenceChangeListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Fill gravity with fixed mode spreads the tabs evenly across the width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The pager background is set only at creation, so a base_theme change rebuilds the
        // activity.
        if (isLightTheme()) {
            viewPager.setBackgroundResource(R.color.pager_background_light);
        } else {
            viewPager.setBackgroundResource(R.color.pager_background_dark);
        }
        // updateTabStyle must run after tabLayout is found, since it does nothing while tabLayout
        // is null.
        updateTabStyle();
        applyColor(primaryColor);
        // Listens for an app-internal action name and stays registered until onDestroy.
        registerReceiver(themeReceiver,
                new IntentFilter("theme_color_changed"));
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        unregisterReceiver(themeReceiver);
        ThemeUtils.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    public final boolean isDrawerOpen() {
        // navigationFragment is set only by setupDrawer, so a screen without a drawer always
        // reports it closed.
        return (navigationFragment != null &&
                navigationFragment.isDrawerOpen());
    }

    /**
     * Back first closes an open drawer and only leaves the activity when no drawer is open.
     */
    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            navigationFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Creates a new adapter on each call, dropping pages already added. It must come before
     * addFragment and setupViewPager, which use pagerAdapter without a null check.
     */
    public final void setFragmentListener(Marker listener) {
        pagerAdapter = new ColorPagerAdapter(this);
        fragmentListener = listener;
    }

    /**
     * Call after the pages are added. With three pages, c receives 2. An empty adapter skips the
     * call, so -1 is never passed.
     */
    public final void setupViewPager() {
        viewPager.setAdapter(pagerAdapter);
        if (pagerAdapter.getCount() > 0) {
            // A limit of count minus one keeps every page attached, so switching tabs never
            // rebuilds a fragment.
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        }
        // Comes after setAdapter so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Requires drawer_layout and a navigation_drawer fragment in the layout. Until this runs,
     * navigationFragment is null and isDrawerOpen returns false.
     */
    public final void setupDrawer(int[] iconResId, String[] titles) {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationFragment.setUp(R.id.navigation_drawer, drawerLayout, iconResId, titles);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are compared ignoring case. Any other key, including the colour keys, is ignored
        // here.
        if (key.equalsIgnoreCase("tinted_navigation_bar")) {
            applyNavigationBar();
        } else if (key.equalsIgnoreCase("tinted_status_bar")) {
            applyStatusBar();
        } else if (key.equalsIgnoreCase("solid_action_bar")) {
            // recreate exists only from Honeycomb on; older devices restart by finishing and
            // relaunching with the same intent.
            if (DeviceUtils.hasHoneycomb()) {
                recreate();
            } else {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        } else if (key.equalsIgnoreCase("base_theme")) {
            // Only this branch updates baseTheme; the solid_action_bar branch rebuilds without
            // touching it.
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

    /**
     * setFragmentListener must have run first, or pagerAdapter is null.
     */
    public final void addFragment(Class<?> fragmentClass, String title) {
        pagerAdapter.addFragment(fragmentClass, title);
    }

    /**
     * Background follows the action bar style. Each branch sets normal and selected text colors;
     * the dark theme swaps the pair so the selected tab contrasts with the background.
     */
    private void updateTabStyle() {
        if (tabLayout != null) {
            // Solid mode paints the tabs with the current theme colour, so a colour change needs
            // this method to run again, as refreshTheme does.
            if (ThemeUtils.isSolidActionBar()) {
                tabLayout.setBackgroundColor(ThemeUtils.getThemeColor(this));
                tabLayout.setTabTextColors(ContextCompat.getColor(this,
                        R.color.tab_text_light),
                        ContextCompat.getColor(this,
                                R.color.background_dark));
            } else {
                if (isLightTheme()) {
                    tabLayout.setBackgroundResource(R.drawable.action_bar_light);
                    tabLayout.setTabTextColors(ContextCompat.getColor(this,
                            R.color.tab_text_light),
                            ContextCompat.getColor(this,
                                    R.color.background_dark));
                } else {
                    tabLayout.setBackgroundResource(R.drawable.action_bar_dark);
                    tabLayout.setTabTextColors(ContextCompat.getColor(this,
                            R.color.tab_text_dark),
                            ContextCompat.getColor(this,
                                    R.color.background_light));
                }
            }
        }
    }

    public final void refreshTheme() {
        // applyThemeColor runs first so updateTabStyle sees the stored color.
        applyColor(applyThemeColor());
        updateTabStyle();
        // Tells any REFRESH_APP listeners about the recolour; pkgname is sent as an empty string
        // rather than left out.
        Intent refreshIntent = new Intent("REFRESH_APP");
        refreshIntent.putExtra("pkgname", "");
        sendBroadcast(refreshIntent);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
    }

    private final class ThemeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is handled, matching the single action in the filter registered in
            // onCreate.
            if ("theme_color_changed".equals(action)) {
                // GREEN is used when the extra is absent, and it is replaced by the stored color
                // inside refreshTheme.
                primaryColor = intent.getIntExtra(
                        "color", Color.GREEN);
                refreshTheme();
            }
        }
    }
}
