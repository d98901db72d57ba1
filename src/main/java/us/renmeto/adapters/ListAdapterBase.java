/*
 * Holds the state shared by RecyclerView adapters in this package: the row listener, the image
 * loader, the selection and package-mode flags, and the row layout.
 */
package us.renmeto.adapters;

import android.support.v7.widget.RecyclerView;

import us.renmeto.callbacks.RowListener;
import us.renmeto.image.ImageLoader;

public abstract class ListAdapterBase<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected RowListener listener;

    protected ImageLoader imageLoader;
    protected boolean selectable = true;
    protected boolean packageMode = false;

    protected int layoutRes;
}
