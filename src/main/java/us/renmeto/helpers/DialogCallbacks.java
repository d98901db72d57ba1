/*
 * Holds a button-callback interface for dialogs and builds a progress dialog that can't be
 * cancelled. createProgressDialog only builds it, so the caller must show it and update its
 * progress.
 */
package us.renmeto.helpers;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class DialogCallbacks {

    public interface DialogButtonListener {
        void onButtonClicked(DialogAction which);
    }

    /**
     * A dialog that can't be cancelled, with a progress bar from 0 to 100.
     */
    public static MaterialDialog createProgressDialog(Activity activity, int titleId) {
        return new MaterialDialog.Builder(activity).title(titleId).progress(false, 100).cancelable(false).build();
    }
}
