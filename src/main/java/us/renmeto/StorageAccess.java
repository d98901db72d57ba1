/*
 * A folder browser built from an AlertDialog over a ListView. StorageAccessDialog keeps the
 * directory being browsed in current. fill rebuilds the name list from current and tells the
 * adapter to redraw, and the item click handler moves current up or down before refilling. The
 * Select button hands current to the hosting activity through StorageAccessListener.
 */
package us.renmeto;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The folder picker used before Lollipop, where there is no document-tree picker.
 */
public final class StorageAccess {

    public interface StorageAccessListener {
        void onDirectorySelected(File directory);
    }

    /**
     * Lists the folders of the current directory, starting at external storage; a tap goes into
     * one ("..", up) and Select hands the current directory to the activity, which must be a
     * StorageAccessListener.
     */
    public static final class StorageAccessDialog {
        private final Activity activity;
        /**
         * Browsing always starts here; no start folder can be passed in.
         */
        private File current = Environment.getExternalStorageDirectory();
        /**
         * The adapter is built on this list, so fill edits it in place and then notifies the
         * adapter. Replacing the list object would cut the adapter off from later changes.
         */
        private final List<String> names = new ArrayList<>();
        private ArrayAdapter<String> adapter;
        private AlertDialog dialog;

        public StorageAccessDialog(Activity activity) {
            this.activity = activity;
        }

        public void show() {
            ListView list = new ListView(activity);
            adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 is always the ".." entry that fill adds. getParentFile returns null at
                    // the filesystem root, and the check below then ignores the tap.
                    File next = position == 0 ? current.getParentFile() : new File(current, names.get(position));
                    if (next != null) {
                        current = next;
                        fill();
                    }
                }
            });
            // The dialog is created before the first fill because fill sets its title.
            dialog = new AlertDialog.Builder(activity)
                    .setView(list)
                    .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            ((StorageAccessListener) activity).onDirectorySelected(current);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            // fill runs before show, so the dialog opens with its title and entries already in
            // place.
            fill();
            dialog.show();
        }

        private void fill() {
            names.clear();
            names.add("..");
            // listFiles returns null when the folder can't be read, which leaves only ".." in the
            // list.
            File[] dirs = current.listFiles();
            if (dirs != null) {
                List<String> found = new ArrayList<>();
                for (File dir : dirs) {
                    if (dir.isDirectory()) {
                        found.add(dir.getName());
                    }
                }
                // Natural String order is case-sensitive, so names starting with a capital come
                // before lowercase ones.
                Collections.sort(found);
                names.addAll(found);
            }
            dialog.setTitle(current.getAbsolutePath());
            adapter.notifyDataSetChanged();
        }
    }
}
