package us.renmeto.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link us.renmeto.adapters.ListAdapterBase} implementation that wraps
 * an {@link java.util.List}.
 *
 * @param <T> The type of the item
 * @param <C> The ViewHolder type that will be wrapped by this Adapter
 */
public abstract class DataAdapter<C extends RecyclerView.ViewHolder, T> extends ListAdapterBase<C> {
    /**
     * Rows currently shown. A null list counts as empty throughout.
     */
    public List<T> items = new ArrayList<>();
    public List<T> filteredItems;

    @Override
    public C onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(C holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public final T getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Removes from the list without notifying, so the caller must refresh the view.
     */
    public final void removeItem(T item) {
        if (this.hasItems()) {
            items.remove(item);
        }
    }

    protected abstract C createViewHolder(ViewGroup parent);

    protected abstract void bindItem(C holder, int position);

    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

    /**
     * Only notifies when there was something to clear.
     */
    public final void clearItems() {
        if (this.hasItems()) {
            items.clear();
            notifyDataSetChanged();
        }
    }
}
