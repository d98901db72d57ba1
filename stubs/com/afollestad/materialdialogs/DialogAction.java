/*
 * Stand-in for the material-dialogs library (not served by any registry): the button a dialog
 * callback reports.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
