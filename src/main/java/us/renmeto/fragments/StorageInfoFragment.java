/*
 * Shows the total and free space of a filesystem path as formatted text, plus a progress bar
 * holding the used share in percent. showStorage asks java.io.File first and falls back to StatFs
 * if that throws, while showInternalStorage reads the data directory through StatFs directly.
 * Every path ends in updateViews. A subclass must set progressBar, totalText, freeText and
 * activity before either call.
 */
package us.renmeto.fragments;

import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import us.renmeto.activities.BaseActivity;

/**
 * class to display total and free storage of a path
 */

public class StorageInfoFragment extends Fragment {


    protected ProgressBar progressBar;
    protected TextView totalText, freeText;
    public AppCompatActivity activity;

    @TargetApi(18)
    private void readStorage(String path) {
        long total, free;
        StatFs statFs = new StatFs(path);
        // getAvailableBytes and getTotalBytes exist only from API 18. Older devices multiply block
        // count by block size, and assigning to long first keeps large volumes from overflowing
        // int.
        final boolean isJELLY_BEAN_MR2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        if (isJELLY_BEAN_MR2) {
            free = statFs.getAvailableBytes();
            total = statFs.getTotalBytes();
        } else {
            long blocks = statFs.getBlockCount();
            long size = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            total = blocks * size;
            free = availableBlocks * size;
        }
        updateViews(total, free);
    }

    protected final void showStorage(String path) {
        File file = new File(path);
        try {
            updateViews(file.getTotalSpace(), file.getUsableSpace());
        } catch (Exception e) {
            e.printStackTrace();
            // try to read
            readStorage(path);
        }
    }

    private void updateViews(long total, long free) {
        totalText.setText(Formatter.formatFileSize(activity, total));
        freeText.setText(Formatter.formatFileSize(activity, free));
        long percentage = 0;

        try {
            // Used share as a whole percent, truncated: total 1000 and free 250 give 750 * 100 /
            // 1000 = 75. A zero total throws on the long division, and the bar then shows 0.
            percentage = ((total - free) * 100) / total;
        } catch (ArithmeticException e) {
            // total is zero, keep 0 percent
        }

        // The bar's drawable is tinted with the shared primary color using multiply blending.
        progressBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(BaseActivity.primaryColor, PorterDuff.Mode.MULTIPLY));
        Log.e("new", "progress " + percentage);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setProgress((int) percentage);
        progressBar.invalidate();
    }

    protected final void showInternalStorage() {
        String path = Environment.getDataDirectory().getPath();
        readStorage(path);

    }

}
