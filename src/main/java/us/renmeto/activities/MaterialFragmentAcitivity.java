/*
 * Activity that themes itself like the other Material activities and hosts a ThemeFragment in its
 * container. Between onCreate and onDestroy it listens for preference changes and for the
 * theme_color_changed broadcast. It restarts itself for base-theme or action-bar-style changes and
 * recolors itself for color broadcasts.
 */
package us.renmeto.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import us.renmeto.appbackup.R;
import us.renmeto.fragments.ThemeFragment;
import us.renmeto.theme.ThemeUtils;

public class MaterialFragmentAcitivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Read once, when the class loads.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    private ThemeReceiver themeReceiver = new ThemeReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.init(this);
        applyBaseTheme(this);
        applyThemeColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        setupToolbar();
        ThemeUtils.getPreferences().registerOnSharedPreferenceChangeListener(this);
        // Uses replace, not add, so a recreated activity ends up with one ThemeFragment in the
        // container instead of a second one stacked on the restored one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                new ThemeFragment()).commit();
        // onDestroy removes both this receiver and the preference listener, so each onCreate must
        // be matched by an onDestroy.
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
        if (key.equalsIgnoreCase("theme_color")) {

        } else if (key.equalsIgnoreCase("tinted_status_bar")) {
            // Only the status bar is adjusted in place; style and theme changes restart the
            // activity as below.
            applyStatusBar();
        } else if (key.equalsIgnoreCase("solid_action_bar")) {
            if (us.renmeto.image.DeviceUtils.hasHoneycomb()) {
                recreate();
            } else {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        } else if (key.equalsIgnoreCase("base_theme")) {
            // Refreshed before the restart; onCreate reads it again through applyBaseTheme.
            baseTheme = ThemeUtils.getBaseTheme();
            if (us.renmeto.image.DeviceUtils.hasHoneycomb()) {
                recreate();
            } else {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    }

    public final void refreshTheme() {
        // Recolors from the stored color, then broadcasts REFRESH, not the REFRESH_APP the other
        // activities send, with an empty package name.
        applyColor(applyThemeColor());
        Intent refreshIntent = new Intent("REFRESH");
        refreshIntent.putExtra("pkgname", "");
        sendBroadcast(refreshIntent);
    }

    private final class ThemeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("theme_color_changed".equals(action)) {
                // Defaults to Color.GREEN when the broadcast has no color extra. refreshTheme then
                // reloads primaryColor from storage.
                primaryColor = intent.getIntExtra("color", Color.GREEN);
                refreshTheme();
            }
        }
    }
}
