/*
 * Stand-in for the material-dialogs library (not served by any registry): its dialog utilities.
 */
package com.afollestad.materialdialogs.b;

import android.content.Context;
import android.content.res.ColorStateList;

public final class a {

    /**
     * Button text colours for a colour: the colour itself, and a faded copy when disabled.
     */
    public static ColorStateList d(Context context, int color) {
        int disabled = (color & 0x00FFFFFF) | 0x61000000;
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{disabled, color});
    }
}
