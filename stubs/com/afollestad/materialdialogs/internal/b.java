/*
 * Stand-in for the material-dialogs library (not served by any registry): the theme singleton
 * whose button colours (d positive, e_3 neutral, f negative) and widget colour (g) every
 * MaterialDialog shown afterwards takes.
 */
package com.afollestad.materialdialogs.internal;

import android.content.res.ColorStateList;

public final class b {
    private static b instance;

    public ColorStateList d;
    public ColorStateList e_3;
    public ColorStateList f;
    public int g;

    public static b a() {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }
}
