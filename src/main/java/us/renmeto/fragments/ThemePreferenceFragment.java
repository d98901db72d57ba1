/*
 * Inflates the theme preferences and routes clicks on the two colour entries to SettingsActivity,
 * which shows the pickers. No code here handles the other preferences.
 */
package us.renmeto.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;

import us.renmeto.activities.SettingsActivity;
import us.renmeto.appbackup.R;

/**
 * Theme settings: base theme, bar tints and solid action bar are stored by their preferences;
 * the two colours open the pickers of the settings screen.
 */
public final class ThemePreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    private Preference primaryPref, accentPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.theme_preferences);
        getActivity().setTitle(R.string.theme);
        primaryPref = findPreference("primary_color");
        primaryPref.setOnPreferenceClickListener(this);
        accentPref = findPreference("accent_color");
        accentPref.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The cast assumes the host is SettingsActivity; any other host throws ClassCastException.
        SettingsActivity activity = (SettingsActivity) getActivity();
        if (preference == primaryPref) {
            activity.showPrimaryColorDialog();
        } else {
            activity.showAccentColorDialog();
        }
        // Returning true marks the click as handled.
        return true;
    }
}
