/*
 * Stand-in for the material-dialogs library (not served by any registry): its dialog themes.
 */
package com.afollestad.materialdialogs;

public final class i {
    public static final int a = 0; // light
    public static final int b = 1; // dark
}
