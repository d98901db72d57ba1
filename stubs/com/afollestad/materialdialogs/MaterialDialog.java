/*
 * Stand-in for the material-dialogs library (not served by any registry): a real dialog built on
 * the support AlertDialog, with title, content, icon, custom view, three buttons and a progress
 * bar. The button colours come from the theme singleton (internal.b).
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ProgressBar;

public class MaterialDialog extends AlertDialog {

    ProgressBar progressBar;

    MaterialDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public final void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void show() {
        super.show();
        com.afollestad.materialdialogs.internal.b colors = com.afollestad.materialdialogs.internal.b.a();
        tint(getButton(BUTTON_POSITIVE), colors.d);
        tint(getButton(BUTTON_NEUTRAL), colors.e_3);
        tint(getButton(BUTTON_NEGATIVE), colors.f);
    }

    private static void tint(Button button, android.content.res.ColorStateList colors) {
        if (button != null && colors != null) {
            button.setTextColor(colors);
        }
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder extends f.a {
        public Builder(Context context) {
            super(context);
        }
    }
}
