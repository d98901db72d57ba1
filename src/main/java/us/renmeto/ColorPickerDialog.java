/*
 * Shows a MaterialDialog whose custom view is a vertical column of buttons, one per colour. Each
 * button is labelled with its hex value, and the one at the current index also gets a check mark.
 * The public show supplies the primary palette, while subclasses call the protected show with
 * their own title and palette. A tap dismisses the dialog and reports that swatch's index and
 * colour to the listener.
 */
package us.renmeto;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

/**
 * Picks the primary colour from a row of swatches; the current one is marked.
 */
public class ColorPickerDialog {
    static final int[] COLORS = {0xFF009688, 0xFF3F51B5, 0xFF2196F3, 0xFF4CAF50, 0xFFF44336,
            0xFFE91E63, 0xFF9C27B0, 0xFFFF9800, 0xFF795548, 0xFF607D8B};

    public interface ColorSelectedListener {
        void onColorSelected(int index, int color);
    }

    public void show(Activity activity, int index, ColorSelectedListener listener, Theme theme) {
        show(activity, "Primary colour", COLORS, index, listener, theme);
    }

    protected final void show(Activity activity, String title, final int[] colors, int index,
                              final ColorSelectedListener listener, Theme theme) {
        LinearLayout swatches = new LinearLayout(activity);
        swatches.setOrientation(LinearLayout.VERTICAL);
        // A one-element array lets the click listeners, which are created before the dialog
        // exists, reach it once it is assigned at the end.
        final MaterialDialog[] dialog = new MaterialDialog[1];
        for (int n = 0; n < colors.length; n++) {
            // A final copy per pass, so each listener keeps its own index rather than the loop
            // variable.
            final int choice = n;
            Button swatch = new Button(activity);
            swatch.setBackgroundColor(colors[n]);
            swatch.setTextColor(Color.WHITE);
            // Masking drops the alpha byte, so 0xFF009688 prints as #009688. An index outside the
            // palette marks no swatch.
            swatch.setText(String.format("%s#%06X", n == index ? "\u2713 " : "", colors[n] & 0xFFFFFF));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog[0].dismiss();
                    listener.onColorSelected(choice, colors[choice]);
                }
            });
            swatches.addView(swatch);
        }
        dialog[0] = new MaterialDialog.Builder(activity).title(title).customView(swatches, true).theme(theme).show();
    }
}
