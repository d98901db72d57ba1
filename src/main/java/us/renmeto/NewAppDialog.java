/*
 * Shows a one-time, non-cancelable promotion dialog for a file manager app and records the answer
 * in a private preferences file, so later calls to show do nothing. The caller supplies the body
 * text and a listener. The button callback first updates the stored flag and, on OK, opens the
 * store page, then passes the pressed button on to the listener.
 */
package us.renmeto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import us.renmeto.appbackup.R;
import us.renmeto.helpers.DialogCallbacks;

/**
 * Displays a dialog promoting the file manager app. Once the user accepts or declines, a key is
 * stored in settings and the dialog will not show again for this user.
 */
public final class NewAppDialog {

    public static void show(final AppCompatActivity activity, String titleView, final DialogCallbacks.DialogButtonListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("newappdialog", Context.MODE_PRIVATE);
        // The flag defaults to false, so a fresh install, or one with cleared app data, shows the
        // dialog.
        boolean doNotShowAgain = prefs.getBoolean("dontshowagain", false);

        if (!doNotShowAgain) {

            // The editor is obtained up front and captured by the callback; nothing is written
            // until a button is pressed.
            final SharedPreferences.Editor editor = prefs.edit();
            new MaterialDialog.Builder(activity)
                    .title(R.string.filemanager)
                    .content(titleView)
                    .icon(ContextCompat.getDrawable(activity, R.drawable.ic_launcher_file_manager))
                    .cancelable(false)
                    .positiveText("OK")
                    .negativeText("CANCEL")
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            switch (which) {
                                // Both OK and CANCEL set the flag, so either answer stops the
                                // dialog for good; apply writes in the background, which is enough
                                // because the value is next read by a later show call.
                                case POSITIVE:
                                    editor.putBoolean("dontshowagain", true);
                                    editor.apply();
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.tools.apps.filemanager")));
                                    dialog.dismiss();
                                    break;
                                case NEUTRAL:
                                    dialog.dismiss();
                                    break;
                                case NEGATIVE:
                                    editor.putBoolean("dontshowagain", true);
                                    editor.apply();
                                    dialog.dismiss();
                                    break;
                            }
                            // Runs after the switch for every button, so the listener is called
                            // only after the flag is stored and, for OK, after the store activity
                            // is started.
                            listener.onButtonClicked(which);
                        }
                    }).
                    cancelable(false).show();
        }
    }
}
