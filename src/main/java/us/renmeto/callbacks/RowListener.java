package us.renmeto.callbacks;

import android.view.View;

import us.renmeto.model.AppInfo;

/**
 * Common row listener interface
 */
public interface RowListener {


    /**
     * Provide callback when a recyclerview item is clicked
     *
     * @param v    {@link android.view.View} clicked item's view instance
     * @param path {@link AppInfo} clicked item's information
     */
    void onRowClicked(View v, AppInfo path);

    /**
     * Takes no row or view; it only signals that a refresh is wanted.
     */
    void onRefresh();

}
