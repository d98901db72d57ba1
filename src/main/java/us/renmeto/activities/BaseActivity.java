/*
 * Shared theming for the app's activities. It keeps the chosen base theme and colors in static
 * fields that every subclass reads, and colors the status bar, the toolbar or action bar, and the
 * navigation bar from them. Subclasses call applyBaseTheme and applyThemeColor before
 * super.onCreate, so the style is set before views are built. They call setupToolbar after
 * setContentView, then applyColor. The status-bar tint manager is made lazily by applyStatusBar or
 * applyColor and reused, and calls that need newer platform versions are gated on KitKat or
 * Lollipop checks.
 */
package us.renmeto.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import us.renmeto.appbackup.R;
import us.renmeto.image.DeviceUtils;
import us.renmeto.theme.ThemeUtils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so every activity in the process sees one value. 1 means light and any other value
     * means dark; applyBaseTheme overwrites it from the stored setting.
     */
    public static int baseTheme = 1;
    /**
     * Process-wide colors. RED holds only until applyThemeColor or a color picker assigns them.
     */
    public static int primaryColor = Color.RED;
    public static int accentColor = Color.RED;
    /**
     * Null until the first applyStatusBar or applyColor runs on KitKat or later; only then is a
     * SystemBarTintManager made for this activity.
     */
    protected SystemBarTintManager tintManager;

    public static boolean isLightTheme() {
        // Only the value 1 counts as light, so an unexpected stored value makes isDarkTheme true.
        return baseTheme == 1;
    }

    public static boolean isDarkTheme() {
        return !isLightTheme();
    }

    /**
     * Reads the stored theme color into the static primaryColor, shows it in the recent-apps task
     * description on Lollipop and later, and copies it into the material-dialogs fields. The color
     * is returned so callers can pass it straight to applyColor. The stored accent color goes into
     * accentColor.
     */
    protected final int applyThemeColor() {
        primaryColor = ThemeUtils.getThemeColor(this);
        accentColor = ThemeUtils.getAccentColor(this);
        if (DeviceUtils.hasLollipop()) {
            try {
                setTaskDescription(new ActivityManager.TaskDescription(
                        getString(R.string.app_name),
                        ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.app_icon)).getBitmap(),
                        primaryColor));
            } catch (Exception e) {
                // A failure here, such as a ClassCastException when app_icon is not a bitmap
                // drawable, is only logged, so the dialog colors below are still set.
                e.printStackTrace();
            }
        }
        // The dialog library reads these shared fields, so dialogs shown later use the primary
        // color for their buttons and widgets.
        ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(this, primaryColor);
        ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(this, primaryColor);
        ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(this, primaryColor);
        ThemeSingleton.get().widgetColor = primaryColor;
        return primaryColor;
    }

    protected final void setupToolbar() {
        // Precondition: the content view must already hold a Toolbar with id toolbar. Otherwise
        // findViewById returns null and the next call throws.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The overflow popup style follows the base theme: popup_light for light, popup_dark
        // otherwise.
        if (isLightTheme()) {
            toolbar.setPopupTheme(R.style.popup_light);
        } else {
            toolbar.setPopupTheme(R.style.popup_dark);
        }
        // Push the toolbar below the status bar
        if (DeviceUtils.hasKitKat() &&
                toolbar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            // Looks up the platform status bar height. getIdentifier returns 0 when the resource
            // is missing, which leaves the top margin at 0.
            int resId = getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            int height = 0;
            if (resId > 0)
                height = getResources().getDimensionPixelSize(resId);
            // Sets only the top margin and resets the other three to 0.
            params.setMargins(0, height, 0, 0);
            toolbar.requestLayout();
        }
        // Must come after the margin change and before any getSupportActionBar call, which returns
        // null until this runs.
        setSupportActionBar(toolbar);
    }

    /**
     * Must run before super.onCreate and setContentView so that views inflate with the chosen
     * style. A stored value other than 1 or 0 sets no style, but it is still kept in baseTheme.
     */
    protected static int applyBaseTheme(Activity activity) {
        baseTheme = ThemeUtils.getBaseTheme();
        switch (baseTheme) {
            case 1:
                activity.setTheme(R.style.theme_light);
                break;
            case 0:
                activity.setTheme(R.style.theme_dark);
                break;
        }
        return baseTheme;
    }

    public final void applyStatusBar() {
        if (DeviceUtils.hasKitKat()) {
            // Uses the same lazily made tint manager as applyColor, so both work on one instance.
            if (tintManager == null) {
                tintManager = new SystemBarTintManager(this);
            }
            if (ThemeUtils.isTintedStatusBar()) {
                tintManager.setStatusBarTintEnabled(true);
            } else {
                tintManager.setStatusBarTintEnabled(false);
            }
        }
    }

    public final void applyNavigationBar() {
        if (DeviceUtils.hasLollipop()) {
            // Uses the static primaryColor, not a parameter. An untinted bar gets the plain
            // background of the current theme.
            if (ThemeUtils.isTintedNavigationBar()) {
                getWindow().setNavigationBarColor(primaryColor);
            } else {
                if (isLightTheme()) {
                    getWindow().setNavigationBarColor(
                            ContextCompat.getColor(this,
                                    R.color.background_light));
                } else {
                    getWindow().setNavigationBarColor(
                            ContextCompat.getColor(this,
                                    R.color.background_dark));
                }
            }
        }
    }

    public final void applyColor(int color) {
        if (DeviceUtils.hasKitKat()) {
            if (tintManager == null) {
                tintManager = new SystemBarTintManager(this);
            }
            if (ThemeUtils.isTintedStatusBar()) {
                tintManager.setStatusBarTintEnabled(true);
            } else {
                tintManager.setStatusBarTintEnabled(false);
            }
            // Example: with the solid bar off on a light theme, the status bar gets
            // background_light and the action bar gets the action_bar_light drawable. With the
            // solid bar on, both get the passed color.
            if (!ThemeUtils.isSolidActionBar()) {
                if (isLightTheme()) {
                    tintManager.setStatusBarTintResource(
                            R.color.background_light);
                } else {
                    tintManager.setStatusBarTintResource(
                            R.color.background_dark);
                }
            } else {
                tintManager.setStatusBarTintColor(color);
            }
        }
        // Null when no action bar exists, for example before setupToolbar; then only the system
        // bars change.
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            if (ThemeUtils.isSolidActionBar()) {
                bar.setBackgroundDrawable(new ColorDrawable(color));
            } else {
                if (isLightTheme()) {
                    bar.setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.action_bar_light));
                } else {
                    bar.setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.action_bar_dark));
                }
            }
        }
        // Same choice as applyNavigationBar, but it uses the passed color instead of primaryColor.
        if (DeviceUtils.hasLollipop()) {
            if (ThemeUtils.isTintedNavigationBar()) {
                getWindow().setNavigationBarColor(color);
            } else {
                if (isLightTheme()) {
                    getWindow().setNavigationBarColor(
                            ContextCompat.getColor(this,
                                    R.color.background_light));
                } else {
                    getWindow().setNavigationBarColor(
                            ContextCompat.getColor(this,
                                    R.color.background_dark));
                }
            }
        }
    }

    public final void applyColorFrom(Activity activity) {
        // Reads the stored color with the given activity as context, not this class's static
        // primaryColor.
        int color = ThemeUtils.getThemeColor(activity);
        applyColor(color);
    }
}
