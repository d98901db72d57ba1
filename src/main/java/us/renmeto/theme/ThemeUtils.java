/*
 * Reads and writes the theme settings in the default SharedPreferences through one cached instance
 * that init must fill first. The setters use apply, so the write reaches disk later, while
 * registered listeners can still react to the change. The two colour getters take a Context and
 * open the preferences on their own, so they also work before init.
 */
package us.renmeto.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * The stored theme choices. They live in the default SharedPreferences, which the theme settings
 * screen writes and the activities listen to.
 */
public final class ThemeUtils {
    /**
     * This value is returned by getThemeColor while no theme_color has been stored.
     */
    private static final int DEFAULT_COLOR = 0xFF009688;
    /**
     * This field is null until init runs, and every method that uses it throws a
     * NullPointerException before that.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * 1 is the light theme, 0 the dark one.
     */
    public static int getBaseTheme() {
        // The value is stored as a string, so a value that is not an integer makes parseInt throw
        // a NumberFormatException; with no value stored, "1" gives the light theme.
        return Integer.parseInt(preferences.getString("base_theme", "1"));
    }

    /**
     * This getter does not use the cached field, so it returns the stored colour even when init
     * has not run yet.
     */
    public static int getThemeColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_color", DEFAULT_COLOR);
    }

    public static void setThemeColor(int color) {
        preferences.edit().putInt("theme_color", color).apply();
    }

    public static int getAccentColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("accent_color", Color.RED);
    }

    public static void setAccentColor(int color) {
        preferences.edit().putInt("accent_color", color).apply();
    }

    public static int getThemeIndex() {
        return preferences.getInt("theme_index", 0);
    }

    public static void setThemeIndex(int index) {
        preferences.edit().putInt("theme_index", index).apply();
    }

    public static boolean isSolidActionBar() {
        return preferences.getBoolean("solid_action_bar", false);
    }

    public static boolean isTintedStatusBar() {
        return preferences.getBoolean("tinted_status_bar", false);
    }

    public static boolean isTintedNavigationBar() {
        return preferences.getBoolean("tinted_navigation_bar", false);
    }
}
