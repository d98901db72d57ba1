/*
 * Colors the host activity's action bar and, from KitKat on, its status bar from the static
 * primaryColor and the theme preferences. onActivityCreated sets up the action bar once, applies
 * the color and registers a receiver for the theme color broadcast; onDestroy unregisters it and
 * the preference listener. A broadcast stores its color extra, then refreshTheme reads the color
 * from ThemeUtils, pushes it into the dialog theme, reapplies it and broadcasts REFRESH. Changing
 * the solid action bar or base theme preference rebuilds the activity.
 */
package us.renmeto.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import us.renmeto.appbackup.R;
import us.renmeto.image.DeviceUtils;
import us.renmeto.theme.ThemeUtils;

/**
 * Fragment that applies the theme color to the action bar and status bar,
 * and listens for theme color change broadcasts
 */
public final class ThemeFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The receiver's IntentFilter and its onReceive check both use this exact action string, so
     * senders must use it too.
     */
    private static final String ACTION_THEME_COLOR_CHANGED = "theme_color_changed";

    /*
     * All the theme related variables
     */
    public static int baseTheme = 1;
    /**
     * Static, so every instance shares it and it outlives activity recreation in the same process.
     * It stays 0 until a broadcast or refreshTheme sets it, so the first applyColor may receive 0.
     */
    public static int primaryColor = 0;
    public final static int sdkVersion = Build.VERSION.SDK_INT;
    private ActionBar actionBar;
    /**
     * Created lazily, on KitKat and later only, by applyColor or the tinted status bar branch,
     * whichever runs first.
     */
    private SystemBarTintManager tintManager;
    private String packageName;
    // activity instance
    private AppCompatActivity activity;
    /**
     * Created with the fragment so that onDestroy unregisters the same instance that was
     * registered.
     */
    private ThemeReceiver themeReceiver = new ThemeReceiver();

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // getActivity can be null at this point. In that case onActivityCreated does the
        // registration.
        if (getActivity() != null) {
            activity = (AppCompatActivity) getActivity();
            // register for preference change listener
            ThemeUtils.getPreferences().registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The block runs once; registering the preference listener again in it has no effect.
        if (actionBar == null) {
            activity = (AppCompatActivity) getActivity();

            // register for preference change listener
            ThemeUtils.getPreferences().registerOnSharedPreferenceChangeListener(this);
            // A non-null actionBar marks setup as done. The activity must have a support action
            // bar, or setDisplayHomeAsUpEnabled throws.
            packageName = activity.getPackageName();
            actionBar = activity.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            // apply the color to the action bar and status bar
            applyColor(primaryColor);

            IntentFilter intentFilter = new IntentFilter(ACTION_THEME_COLOR_CHANGED);
            activity.registerReceiver(themeReceiver, intentFilter);
        }


        setHasOptionsMenu(true);
    }

    @Override
    public final void onDestroy() {
        // Needs the receiver registered in onActivityCreated; Android throws
        // IllegalArgumentException when unregistering a receiver that isn't registered.
        activity.unregisterReceiver(themeReceiver);
        ThemeUtils.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

        // Keys are matched ignoring case. The theme_color key does nothing here; in this class,
        // color updates arrive through the broadcast receiver.
        if (s.equalsIgnoreCase("theme_color")) {
            // nothing to do for the theme color key
        } else if (s.equalsIgnoreCase("tinted_status_bar")) {
            // Status bar tinting is switched in place without rebuilding the activity, and only on
            // KitKat or later.
            if (DeviceUtils.hasKitKat()) {
                if (tintManager == null)
                    tintManager = new SystemBarTintManager(activity);
                if (ThemeUtils.isTintedStatusBar())
                    tintManager.setStatusBarTintEnabled(true);
                else
                    tintManager.setStatusBarTintEnabled(false);
            }
        } else if (s.equalsIgnoreCase("solid_action_bar")) {

            // The solid action bar setting needs the activity rebuilt. From Honeycomb on, recreate
            // is used; older devices finish the activity and start it again with its own intent.
            if (DeviceUtils.hasHoneycomb())
                activity.recreate();
            else {
                Intent intent = activity.getIntent();
                activity.finish();
                startActivity(intent);
            }
        } else if (s.equalsIgnoreCase("base_theme")) {
            // The static baseTheme is updated before the rebuild, so isBaseLight sees the new
            // value when applyColor runs in the new activity.
            baseTheme = ThemeUtils.getBaseTheme();
            if (DeviceUtils.hasHoneycomb())
                activity.recreate();
            else {
                Intent intent = activity.getIntent();
                activity.finish();
                startActivity(intent);
            }
        }
    }

    public final void refreshTheme() {
        // Overwrites primaryColor with the stored theme color, including any value the receiver
        // has just set. The dialog button colors and widget color then come from it.
        primaryColor = ThemeUtils.getThemeColor(activity);
        ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(activity, primaryColor);
        ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(activity, primaryColor);
        ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(activity, primaryColor);
        ThemeSingleton.get().widgetColor = primaryColor;
        applyColor(primaryColor);
        // Broadcasts REFRESH to other receivers, with an empty pkgname extra.
        Intent intent = new Intent("REFRESH");
        intent.putExtra("pkgname", "");
        activity.sendBroadcast(intent);

    }

    /**
     * if the base them is light
     *
     * @return true if light
     */
    private static boolean isBaseLight() {
        // Only the value 1 counts as light; any other value takes the dark resources.
        return baseTheme == 1;
    }


    /**
     * Apply color to action bar and status bar
     *
     * @param color color instance to be applied
     */
    private void applyColor(int color) {
        if (DeviceUtils.hasKitKat()) {
            if (tintManager == null)
                tintManager = new SystemBarTintManager(activity);
            // Whether tinting is enabled follows the preference, but the tint is set either way
            // below. With a solid action bar it is the exact color; otherwise it is a light or
            // dark resource chosen by base theme.
            if (ThemeUtils.isTintedStatusBar())
                tintManager.setStatusBarTintEnabled(true);
            else
                tintManager.setStatusBarTintEnabled(false);

            // apply color to status bar
            if (!ThemeUtils.isSolidActionBar())
                if (isBaseLight())
                    tintManager.setStatusBarTintResource(R.color.status_bar_light);
                else
                    tintManager.setStatusBarTintResource(R.color.status_bar_dark);
            else
                tintManager.setStatusBarTintColor(color);
        }


        // apply color to action bar
        ActionBar ab = activity.getSupportActionBar();
        // The same solid flag picks the action bar background: a flat ColorDrawable of color, or a
        // light or dark drawable. In the second case color is not used for the bar.
        if (ThemeUtils.isSolidActionBar())
            ab.setBackgroundDrawable(new ColorDrawable(color));
        else {
            if (isBaseLight())
                ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_light));
            else
                ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_dark));
        }
    }

    /**
     * Broadcast receiver to get any color change request
     */
    private final class ThemeReceiver extends BroadcastReceiver {

        /**
         * Registered on the activity without a handler, so it runs on the main thread and may
         * touch views. An intent without a color extra yields Color.GREEN.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            // check for the correct action
            if (ACTION_THEME_COLOR_CHANGED.equals(intent.getAction())) {
                // get the new color and refresh theme
                primaryColor = intent.getIntExtra("color", Color.GREEN);
                refreshTheme();
            }
        }
    }
}
