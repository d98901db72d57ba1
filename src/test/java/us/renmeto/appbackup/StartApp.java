/*
 * Launches the main activity through Screens.launchMain and prints one line each for the toolbar
 * title, the tab labels, the navigation drawer's adapter items, and the name and size of each
 * backup row in the RecyclerView that Screens.list(activity, true) returns. It then draws the
 * window's decor view into an ARGB_8888 bitmap and saves it as a PNG under target, so the printed
 * text and the image show the same laid-out screen.
 */
package us.renmeto.appbackup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way the launcher does, with Robolectric as its host, prints what the main
 * screen shows and writes a screenshot to target/main-screen.png. Run through the README's start
 * command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Screens.launchMain().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int n = 0; n < tabs.getTabCount(); n++) {
            System.out.println("Tab: " + tabs.getTabAt(n).getText());
        }
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.navigation_drawer)).getAdapter();
        for (int n = 0; n < drawer.getCount(); n++) {
            System.out.println("Drawer item: " + drawer.getItem(n));
        }
        RecyclerView rows = Screens.list(activity, true);
        // Only rows laid out as children are counted, so rows the RecyclerView has not bound, such
        // as those below the visible area, are not printed.
        for (int n = 0; n < rows.getChildCount(); n++) {
            View row = rows.getChildAt(n);
            System.out.println("Backup row: " + ((TextView) row.findViewById(R.id.app_name)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.app_size)).getText());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // FileOutputStream creates no folders, so the run fails if the target folder is missing.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
