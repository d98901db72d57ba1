/*
 * Reuses ColorPickerDialog's swatch dialog with the accent palette and adapts its callback, so the
 * chosen index and colour are passed on to an AccentSelectedListener.
 */
package us.renmeto;

import android.app.Activity;

import com.afollestad.materialdialogs.Theme;

/**
 * Picks the accent colour from a row of swatches.
 */
public final class AccentPickerDialog extends ColorPickerDialog {
    /**
     * The index passed to show and reported back is a position in this array, so reordering it
     * changes which colour an index picks.
     */
    private static final int[] ACCENTS = {0xFFFF4081, 0xFF536DFE, 0xFF448AFF, 0xFF69F0AE, 0xFFFF5252,
            0xFFE040FB, 0xFFFFD740, 0xFFFF6E40, 0xFF18FFFF, 0xFFB2FF59};

    public interface AccentSelectedListener {
        void onAccentSelected(int index, int accent);
    }

    public void show(Activity activity, int index, final AccentSelectedListener listener, Theme theme) {
        show(activity, "Accent", ACCENTS, index, new ColorSelectedListener() {
            @Override
            public void onColorSelected(int choice, int color) {
                listener.onAccentSelected(choice, color);
            }
        }, theme);
    }
}
