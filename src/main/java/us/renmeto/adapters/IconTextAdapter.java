/*
 * Supplies rows for a ListView-style widget from two parallel arrays, one label and one icon
 * resource per position, and highlights the row at selectedPosition in the accent color. getCount
 * uses only the label array, so the icon array must be at least as long.
 */
package us.renmeto.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import us.renmeto.appbackup.R;
import us.renmeto.activities.BaseActivity;

/**
 * Custom adapter class used to list items
 * containing an icon and label for each row
 */
public final class IconTextAdapter extends BaseAdapter {
    Context context;

    String[] labels;
    int[] icons;

    /**
     * Defaults to 0, so the first row is highlighted until this changes; clearSelection resets it
     * to 0.
     */
    int selectedPosition;

    /**
     * Constructor
     */
    public IconTextAdapter(Context context, String[] labels, int[] icons) {
        super();
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    /**
     * Does not notify observers, so callers need notifyDataSetChanged for the list to redraw.
     */
    public void setData(String[] labels, int[] icons) {
        this.labels = labels;
        this.icons = icons;
    }

    public void clearSelection() {
        selectedPosition = 0;
    }

    @Override
    public Object getItem(int index) {
        return labels[index];
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    // TODO use viewholder
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A new row view is inflated on every call, so the recycled convertView passed in is never
        // reused.
        convertView = inflater.inflate(R.layout.a_actvity_list_item, parent, false);

        TextView tv = (TextView) convertView.findViewById(R.id.listItemTextView);
        ImageView im = (ImageView) convertView.findViewById(R.id.listItemImageView);

        if (selectedPosition == index) {
            tv.setTextColor(BaseActivity.accentColor);
        } else {
            if (BaseActivity.isDarkTheme()) {
                tv.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                tv.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
        }


        tv.setText(labels[index]);
        im.setImageResource(icons[index]);

        return convertView;
    }
}
