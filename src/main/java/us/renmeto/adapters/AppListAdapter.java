/*
 * Binds a list of AppInfo records to RecyclerView rows, each with a title, a detail line, an icon,
 * a selection checkbox and an action button, and supports name filtering, sorting and bulk
 * selection. Selection is stored in each item's favorite flag, so the checkbox, the select and
 * deselect methods and countSelected all read and write that one flag. Filtering replaces items
 * with the matching subset and keeps the full list in filteredItems, which setItems clears so the
 * next filter snapshots the new data. Checkbox changes and action-button clicks are reported
 * through the RowListener held in ListAdapterBase.
 */
package us.renmeto.adapters;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.renmeto.appbackup.R;
import us.renmeto.activities.BaseActivity;
import us.renmeto.callbacks.RowListener;
import us.renmeto.image.ImageLoader;
import us.renmeto.model.AppInfo;

/**
 * Custom adapter class to control how each row of application data is inflated
 * into the UI, contains {@link android.view.View.OnClickListener} for each action button.
 */
public class AppListAdapter extends DataAdapter<RecyclerView.ViewHolder, AppInfo> implements Filterable {

    /**
     * Creates an adapter for a list of {@link us.renmeto.model.AppInfo} rows
     */
    public AppListAdapter(AppCompatActivity c, RowListener l, int rowResId) {
        super();
        // The shared loader is used by each row bind to fill the icon view.
        this.imageLoader = ImageLoader.getInstance(c);

        this.listener = l;
        this.layoutRes = rowResId;

        this.items = new ArrayList<>();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup container) {
        return new AppViewHolder(LayoutInflater.from(container.getContext()).inflate(this.layoutRes, container, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int pos) {
        AppViewHolder appHolder = (AppViewHolder) holder;
        appHolder.bind(getItem(pos));
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must refresh the view.
     * Clearing filteredItems drops the old snapshot; without this, the next filter would search
     * the previous list.
     */
    public final void setItems(List<AppInfo> apps) {
        this.items = apps;
        this.filteredItems = null;
    }

    public final void resetPackageMode() {
        this.packageMode = false;
    }

    /**
     * Pauses or resumes the image loader
     */
    public final void setAllSelected(boolean flingMode) {
        if (imageLoader != null) {
            imageLoader.setPaused(flingMode);
        }
    }

    /**
     * Returns total number of selected items for current adapter
     *
     * @return int - number of selected items
     */
    public final int countSelected() {
        // Selection is the favorite flag: with three items of which two are flagged, this returns
        // 2. Only the current items are counted, so while a filter is active, items that don't
        // match are ignored.
        int count = 0;

        if (items != null) {
            for (AppInfo item : items) {
                if (item.isFavorite()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * @param sorter sort criteria
     */
    public final void sortItems(Comparator<AppInfo> sorter) {

        // check if this instance is storing list
        if (items != null) {
            // Sorts the list in place; when a non-empty filter is active, items is the matching
            // subset, so the snapshot in filteredItems keeps its previous order.
            Collections.sort(items, sorter);
            notifyDataSetChanged();
        }
    }

    public final void deselectAll() {
        if (items != null) {
            for (AppInfo item : items) {
                item.setFavorite(false);
            }
            notifyDataSetChanged();
        }
    }

    public final void selectNonSystem() {
        if (items != null) {
            for (AppInfo item : items) {
                // Items whose isHidden flag is set are skipped, not cleared, so any earlier
                // selection on them remains.
                if (!item.isHidden()) {
                    item.setFavorite(true);
                }
            }
            notifyDataSetChanged();
        }
    }

    public final void selectAll() {
        if (items != null) {
            for (AppInfo item : items) {
                item.setFavorite(true);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getSize();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            // Runs after performFiltering and swaps the displayed list for the result, so after an
            // empty query items becomes the very same list object as filteredItems.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //noinspection unchecked
                items = (List<AppInfo>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<AppInfo> tempItems = new ArrayList<>();

                // The first filter after setItems copies the full list; later filters search this
                // copy rather than items, which publishResults has already narrowed to the
                // previous match.
                if (filteredItems == null) {
                    filteredItems = new ArrayList<>(items);
                }

                // A null or empty query returns the snapshot itself, restoring every item.
                if (constraint != null && constraint.length() != 0) {

                    // Matching is a case-insensitive substring test on getName: the query "cal"
                    // keeps both "Calculator" and "Local Calendar".
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < filteredItems.size(); i++) {

                        AppInfo data = filteredItems.get(i);

                        if (data.getName().toLowerCase()
                                .contains(constraint.toString().toLowerCase())) {

                            tempItems.add(data);
                        }
                    }

                    results.count = tempItems.size();
                    results.values = tempItems;
                } else {
                    results.count = filteredItems.size();
                    results.values = filteredItems;
                }
                return results;
            }
        };
    }

    public final class AppViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView iconView;
        public CheckBox checkBox;
        public TextView detailView;
        public ImageButton actionButton;

        public AppViewHolder(View item) {
            super(item);

            // Assign views from row item
            titleView = (TextView) item.findViewById(R.id.rowTextView);
            iconView = (ImageView) item.findViewById(R.id.rowImageView);
            detailView = (TextView) item.findViewById(R.id.rowDetailTextView);
            checkBox = (CheckBox) item.findViewById(R.id.rowCheckbox);
            actionButton = (ImageButton) item.findViewById(R.id.action_button);
        }

        public void bind(final AppInfo app) {

            // selectable comes from ListAdapterBase and defaults to true.
            if (selectable)
                checkBox.setVisibility(View.VISIBLE);
            else
                checkBox.setVisibility(View.GONE);

            // Detach the listener so setChecked does not trigger it
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(app.isFavorite());
            // Checking the box writes the favorite flag on the bound item and then calls onRefresh
            // on the RowListener.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    app.setFavorite(isChecked);

                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
            });

            int defaultColor;
            // Items flagged hidden are drawn in the theme accent color; others use white on a dark
            // theme and black otherwise.
            if (app.isHidden()) {
                defaultColor = BaseActivity.accentColor;
            } else {
                defaultColor = BaseActivity.isDarkTheme() ? Color.WHITE : Color.BLACK;
            }
            titleView.setTextColor(defaultColor);
            detailView.setTextColor(defaultColor);

            String title = app.getName() + " V" + app.getPackageName();
            titleView.setText(title);

            // Without a category, the detail line shows "0 KB" followed by the summary.
            if (app.getCategory() == null) {
                detailView.setText("0 KB" + "   " + app.getSummary());
            } else {
                detailView.setText(
                        app.getCategory() + "   " + app.getSummary());
            }

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        getAdapterPosition();
                        listener.onRowClicked(v, app);
                    }
                }
            });

            // packageMode, inherited and set to false by resetPackageMode, picks the image key:
            // "installedApp:" plus the path by default, or "app:" plus the title otherwise.
            if (imageLoader != null) {
                if (!packageMode) {
                    imageLoader.displayImage("installedApp:" + app.getPath(), iconView);
                } else {
                    imageLoader.displayImage("app:" + app.getTitle(), iconView);
                }
            }
        }
    }
}
