/*
 * Shows a short toast from a string resource id. It must be called on a thread with a Looper,
 * normally the main thread.
 */
package us.renmeto.helpers;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    public static void showToast(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }
}
