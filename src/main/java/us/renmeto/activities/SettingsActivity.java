/*
 * Settings screen that lets the user pick primary and accent colors and spreads each choice to the
 * rest of the app. Each picker saves its choice through ThemeUtils, updates the static colors and
 * the dialog library's shared colors, and broadcasts theme_color_changed. Open Material activities
 * recolor when they receive it. Back navigation walks the fragment back stack before leaving the
 * screen. Static helpers start the feedback, share and more-apps flows from any context.
 */
package us.renmeto.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.afollestad.materialdialogs.Theme;

import us.renmeto.AccentPickerDialog;
import us.renmeto.appbackup.R;
import us.renmeto.ColorPickerDialog;
import us.renmeto.theme.ThemeUtils;

public class SettingsActivity extends BaseActivity {

	public final void showPrimaryColorDialog() {
		Theme mTheme;
		// The picker uses the opposite theme: a light app gets a DARK picker, a dark app a LIGHT
		// one.
		if (isLightTheme()) {
			mTheme = Theme.DARK;
		} else {
			mTheme = Theme.LIGHT;
		}
		final ColorPickerDialog cpd = new ColorPickerDialog();
		// The picker opens at the stored theme index.
		cpd.show(this, ThemeUtils.getThemeIndex(),
            new ColorPickerDialog.ColorSelectedListener() {

					@Override
					public final void onColorSelected(final int theme, final int selectedColor) {
						// Set before the dialog colors below, which read primaryColor.
						primaryColor = selectedColor;
						// Stores both index and color, so the next picker opens on this choice and
						// applyThemeColor reloads this color.
						ThemeUtils.setThemeIndex(theme);
						ThemeUtils.setThemeColor(selectedColor);
						// Recolors this activity at once; other activities wait for the broadcast.
						applyColor(selectedColor);
						ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(SettingsActivity.this,
                            primaryColor);
						ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(SettingsActivity.this,
                            primaryColor);
						ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(SettingsActivity.this,
                            primaryColor);
						ThemeSingleton.get().widgetColor = primaryColor;
						// Each open Material activity's ThemeReceiver gets this and calls
						// refreshTheme.
						sendBroadcast(new Intent("theme_color_changed")
							.putExtra("color",selectedColor));
					}
				}, mTheme);
	}

	public final void showAccentColorDialog() {
		Theme mTheme;
		if (isLightTheme()) {
			mTheme = Theme.DARK;
		} else {
			mTheme = Theme.LIGHT;
		}
		final AccentPickerDialog cpd = new AccentPickerDialog();
		// Opens at the stored theme index, the same one the primary-color picker uses.
		cpd.show(this, ThemeUtils.getThemeIndex(),
            new AccentPickerDialog.AccentSelectedListener() {

					@Override
					public final void onAccentSelected(final int theme, final int selectedAccent) {
						// The accent is stored apart from the primary color and becomes
						// accentColor; the bars and the dialogs keep the primary color.
						accentColor = selectedAccent;
						ThemeUtils.setAccentColor(selectedAccent);
						ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(SettingsActivity.this,
                            primaryColor);
						ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(SettingsActivity.this,
                            primaryColor);
						ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(SettingsActivity.this,
                            primaryColor);
						ThemeSingleton.get().widgetColor = primaryColor;
						// The broadcast carries the accent in its color extra. Receivers then
						// reload the stored primary color in refreshTheme.
						sendBroadcast(new Intent("theme_color_changed")
							.putExtra("color",selectedAccent));
					}
				}, mTheme);
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		// Only the base theme is applied here; no color, toolbar or listener setup runs.
		applyBaseTheme(this);
		super.onCreate(paramBundle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		switch (menuId) {
			case android.R.id.home:
				// The home arrow acts like back, and the event is still passed on to the
				// superclass.
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		final FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		// Example: with 2 entries, one is popped and the title stays. With 1, the pop empties the
		// stack and the title goes back to the settings title. With 0, the activity handles back
		// normally.
		if (count == 0) {
			super.onBackPressed();
		} else {
			fm.popBackStack();
			if (count == 1)
				setTitle(R.string.title_settings);
		}
	}

	protected static void sendFeedback(final Context context) {
		// Prefilled mail with the app label in the subject, offered through a chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL,
            new String[] {"feedback@devteam.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT,
            "Feedback for " + context.getApplicationInfo()
				.loadLabel(context.getPackageManager()).toString());
		intent.setType("text/html");
		// NEW_TASK lets this start from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, "Send mail"));
	}

	protected static void shareApp(final Context context) {
		String packageName = context.getPackageName();
		// The text holds the app label and two store locations built from the package name.
		String text = String.format("Recommend you download this app named " 
									+ context.getApplicationInfo()
									.loadLabel(context.getPackageManager())
									.toString() + " from link:https://play.google.com/store/apps/details?id=" 
									+ packageName + " or Google play link:market://details?id=" + packageName);
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("android.intent.extra.TEXT", text);
		context.startActivity(Intent.createChooser(intent,
            context.getString(R.string.share_via)));
	}

	protected static void showMoreApps(final Context context) {
		// The dialog needs a context able to show a window, such as an Activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so the dialog closes only through its two buttons.
		builder.setMessage("Want to see more apps by ExampleApps?")
			.setTitle("More Apps By ExampleApps")
			.setIcon(context.getApplicationInfo().icon)
			.setCancelable(false)
			.setPositiveButton("See", new DialogInterface.OnClickListener() {

				public final void onClick(final DialogInterface dialog, final int id) {
					// Opens a market search, then closes the dialog.
					context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=ExampleApps")));
					dialog.dismiss();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {

				public final void onClick(final DialogInterface dialog, final int id) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}
}
