/*
 * Stand-in for the material-dialogs library (not served by any registry): the dialog builder (a)
 * and the positive/negative button callback (b).
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.appcompat.R;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

public final class f {

    public static class a {
        private final Context context;
        private CharSequence title, content, positive, negative;
        private Drawable icon;
        private View customView;
        private boolean cancelable = true;
        private int theme = i.a;
        private int progressMax = -1;
        private MaterialDialog.SingleButtonCallback onAny;
        private b callback;

        public a(Context context) {
            this.context = context;
        }

        public a a(int titleRes) {
            return a(context.getText(titleRes));
        }

        public a a(CharSequence title) {
            this.title = title;
            return this;
        }

        public a b(CharSequence content) {
            this.content = content;
            return this;
        }

        public a a(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public a a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public a a(View view, boolean wrapInScrollView) {
            if (wrapInScrollView) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(view);
                view = scroll;
            }
            this.customView = view;
            return this;
        }

        /**
         * A determinate progress bar from 0 to max, or a spinning one.
         */
        public a a(boolean indeterminate, int max) {
            this.progressMax = indeterminate ? 0 : max;
            return this;
        }

        public a c(int positiveRes) {
            return c(context.getText(positiveRes));
        }

        public a c(CharSequence positive) {
            this.positive = positive;
            return this;
        }

        public a d(int negativeRes) {
            return d(context.getText(negativeRes));
        }

        public a d(CharSequence negative) {
            this.negative = negative;
            return this;
        }

        public a c(MaterialDialog.SingleButtonCallback onAny) {
            this.onAny = onAny;
            return this;
        }

        public a a(b callback) {
            this.callback = callback;
            return this;
        }

        public a e(int theme) {
            this.theme = theme;
            return this;
        }

        public MaterialDialog c() {
            final MaterialDialog dialog = new MaterialDialog(context, theme == i.b
                    ? R.style.Theme_AppCompat_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.setTitle(title);
            if (content != null) {
                dialog.setMessage(content);
            }
            if (icon != null) {
                dialog.setIcon(icon);
            }
            dialog.setCancelable(cancelable);
            if (progressMax >= 0) {
                ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                bar.setIndeterminate(progressMax == 0);
                bar.setMax(progressMax);
                dialog.progressBar = bar;
                dialog.setView(bar);
            } else if (customView != null) {
                dialog.setView(customView);
            }
            DialogInterface.OnClickListener clicks = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    DialogAction action = which == DialogInterface.BUTTON_POSITIVE ? DialogAction.POSITIVE
                            : which == DialogInterface.BUTTON_NEGATIVE ? DialogAction.NEGATIVE : DialogAction.NEUTRAL;
                    if (callback != null) {
                        if (action == DialogAction.POSITIVE) {
                            callback.a();
                        } else if (action == DialogAction.NEGATIVE) {
                            callback.b();
                        }
                    }
                    if (onAny != null) {
                        onAny.onClick(dialog, action);
                    }
                }
            };
            if (positive != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positive, clicks);
            }
            if (negative != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative, clicks);
            }
            return dialog;
        }

        public MaterialDialog d() {
            MaterialDialog dialog = c();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Called for the positive (a) and negative (b) buttons.
     */
    public abstract static class b {
        public void a() {
        }

        public void b() {
        }
    }
}
