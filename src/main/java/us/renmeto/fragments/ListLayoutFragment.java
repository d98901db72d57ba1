package us.renmeto.fragments;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Fragment with a recycler view that can show a list or a grid
 */
public class ListLayoutFragment extends StorageInfoFragment {


    public RecyclerView recyclerView;

    /**
     * Set layout type
     *
     * @param isLinear layout type, true if should be linear layout
     */
    protected final void setLayoutType(boolean isLinear) {
        // recyclerView and activity must be set before this is called.
        if (isLinear)
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        else {
            // Grid mode always uses three columns.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        }
    }


}
