/*
 * Binds each AppInfo from the inherited list to a row with a checkbox, the name with its version,
 * size and date, an icon and an options button. Taps and long presses go to the
 * ItemSelectionListener by adapter position. Checkbox changes write the favorite flag back into
 * the AppInfo and ask the RowListener to refresh, and the options button hands the row's AppInfo
 * to that same listener. All rows share one checkbox tint, which setTintColor can change later.
 */
package us.renmeto.appbackup;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import us.renmeto.activities.BaseActivity;
import us.renmeto.callbacks.ItemSelectionListener;
import us.renmeto.callbacks.RowListener;
import us.renmeto.model.AppInfo;

/**
 * List adapter that displays installed or backed-up apps.
 */
public final class AppListAdapter extends us.renmeto.adapters.AppListAdapter implements Filterable {

    /**
     * Receives row taps and long presses by adapter position; may be null, in which case rows
     * ignore both gestures.
     */
    private ItemSelectionListener itemListener;
    private ColorStateList tintList;

    public AppListAdapter(AppCompatActivity context, RowListener listenerm, int layout,
                          ItemSelectionListener itemListener) {
        super(context, listenerm, layout);
        this.itemListener = itemListener;
        // Rows start with the activity's accent color until setTintColor replaces it.
        tintList = ColorStateList.valueOf(BaseActivity.accentColor);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Rows are inflated from the layout resource given to the constructor without attaching
        // them to the parent, because RecyclerView adds each row itself.
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder vh, int position) {
        ((AppViewHolder) vh).bind(getItem(position));
    }

    public void setTintColor(int color) {
        tintList = ColorStateList.valueOf(color);
        // The full refresh rebinds every visible row, and bind reapplies the tint list, so the new
        // color shows at once.
        notifyDataSetChanged();
    }

    public final class AppViewHolder extends RecyclerView.ViewHolder {
        /**
         * Display the app's name and version, and its size and date
         */
        private TextView nameView, sizeView;
        /**
         * Display the application image.
         */
        private ImageView iconView;
        /**
         * Allows the user to select an application
         */
        private AppCompatCheckBox checkBox;
        /**
         * Opens the row's options
         */
        private ImageButton optionButton;

        /**
         * Grab the views in this holder so we can manipulate the views.
         */
        public AppViewHolder(View row) {
            super(row);
            nameView = (TextView) row.findViewById(R.id.app_name);
            iconView = (ImageView) row.findViewById(R.id.app_icon);
            sizeView = (TextView) row.findViewById(R.id.app_size);
            checkBox = (AppCompatCheckBox) row.findViewById(R.id.check1);
            optionButton = (ImageButton) row.findViewById(R.id.optionbutton);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the holder is no longer tied to an item, for example while
                    // its row is being removed, so the click is dropped rather than reporting a
                    // stale index.
                    if (itemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemListener.onItemChecked(getAdapterPosition());
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemListener.onItemSelected(getAdapterPosition());
                        // Returning true consumes the long press so no plain click follows it;
                        // without a listener or position the press is passed on.
                        return true;
                    }
                    return false;
                }
            });
            // Tint color
            try {
                // The tint is applied when the holder is created and again at each bind, so
                // setTintColor reaches existing rows. Any failure here leaves the default tint.
                checkBox.setSupportButtonTintList(tintList);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Fill the row with the app's name, version, size and date, and wire up its listeners.
         *
         * @param appInfo The application shown in this row
         */
        public void bind(final AppInfo appInfo) {
            // The checkbox shows only when the inherited selectable flag is set; GONE also frees
            // its space in the row layout.
            if (selectable)
                checkBox.setVisibility(View.VISIBLE);
            else checkBox.setVisibility(View.GONE);
            // Holders are recycled, so the previous item's listener must be removed before
            // setChecked; otherwise setting this item's state would write it into the old AppInfo
            // and trigger a refresh.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setSupportButtonTintList(tintList);
            checkBox.setChecked(appInfo.isFavorite());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    appInfo.setFavorite(b);
                    if (listener != null) listener.onRefresh();
                }
            });
            // Hidden apps, which BackupManager marks when an installed package and a backup share
            // a version code, are drawn in the accent color; all others use white on the dark
            // theme and black otherwise.
            int color = appInfo.isHidden() ? BaseActivity.accentColor : (BaseActivity.isDarkTheme() ? Color.WHITE : Color.BLACK);
            nameView.setTextColor(color);
            sizeView.setTextColor(color);
            // getPackageName holds the version name as BackupManager fills it in, so a row reads
            // like "Maps V10.2".
            String name = appInfo.getName() + " V" + appInfo.getPackageName();
            nameView.setText(name);
            // Category carries the formatted APK size; when it is unset the row shows "0 KB"
            // followed by the summary.
            if (appInfo.getCategory() == null)
                sizeView.setText("0 KB" + "   " + appInfo.getSummary());
            else sizeView.setText(appInfo.getCategory() + "   " + appInfo.getSummary());
            optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onRowClicked(view, appInfo);
                }
            });
            // The key prefix picks the icon source: the APK path of an installed app, or the
            // package name stored as title when packageMode is set.
            if (imageLoader != null)
                // Check which mode to load images
                if (!packageMode)
                    imageLoader.displayImage("installedApp:" + appInfo.getPath(), (ImageView) iconView);
                else imageLoader.displayImage("app:" + appInfo.getTitle(), ((ImageView) iconView));
        }
    }

}
