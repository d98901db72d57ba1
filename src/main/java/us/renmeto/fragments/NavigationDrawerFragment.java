package us.renmeto.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import us.renmeto.appbackup.R;
import us.renmeto.activities.MaterialActivity;
import us.renmeto.adapters.IconTextAdapter;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Tracks whether the user has manually opened the drawer; until then it is shown on launch.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the {@link android.app.Activity}).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private ListView listView;
    private View drawerContainer;

    /**
     * Starts at the first row; it is overwritten from saved state in onCreate and on every
     * selectItem call.
     */
    private int selectedPosition = 0;
    private boolean userLearnedDrawer;
    /**
     * Set only when recreated from saved state; this stops setUp from auto-opening the drawer
     * again.
     */
    private boolean fromSavedState;

    /**
     * Created in onCreateView, so setUp must run after the view exists.
     */
    public IconTextAdapter adapter;
    private AppCompatActivity activity;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // The restored position is applied to the list in onCreateView.
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedState = true;
        }
        // The activity may not be attached yet; the later lifecycle calls try again.
        ensureActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureActivity();
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list layout variant follows the material style check.
        if (MaterialActivity.isMaterial())
            listView = (ListView) inflater.inflate(R.layout.drawer_list_material, container, false);
        else
            listView = (ListView) inflater.inflate(R.layout.drawer_list, container, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        ensureActivity();
        // Starts with no rows; setUp supplies the titles and icons.
        adapter = new IconTextAdapter(getActivity(), new String[0], new int[0]);
        listView.setAdapter(adapter);
        // Reapplies the restored or default selection to the newly inflated list.
        listView.setItemChecked(selectedPosition, true);
        return listView;
    }

    /**
     * Caches the host activity once and keeps that first value; does nothing while detached.
     */
    private void ensureActivity() {
        if (getActivity() != null && activity == null)
            activity = (AppCompatActivity) getActivity();
    }

    /**
     * False until setUp has supplied a drawer layout.
     */
    public final boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public final void setUp(int fragmentId, DrawerLayout drawerLayout, int[] icons, String[] titles) {
        // Requires onCreateView to have run, the fragment to be attached and the host to have a
        // support action bar. titles and icons are handed to the adapter as given.
        drawerContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        adapter.setData(titles, icons);
        // Clears any earlier highlight now that the rows are replaced.
        adapter.clearSelection();
        adapter.notifyDataSetChanged();

        // set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Home and up are enabled so the home button reaches drawerToggle through
        // onOptionsItemSelected.
        final ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                this.drawerLayout,                    /* DrawerLayout object */
                R.string.drawer_open,             /* "open drawer" description for accessibility */
                R.string.drawer_close      /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is removed, and getActivity() would
                // then return null.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (!isAdded()) {
                    return;
                }

                // The flag is written only on the first manual open; commit() writes it
                // synchronously.
                if (!userLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).commit();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!userLearnedDrawer && !fromSavedState) {
            // Auto-opens only on a fresh launch before the user has opened the drawer, never after
            // recreation.
            this.drawerLayout.openDrawer(drawerContainer);
        }

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        this.drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Every step is null-guarded, so selection works before setUp and after detach; the position
     * is remembered either way.
     */
    private void selectItem(int position) {
        selectedPosition = position;
        if (listView != null) {
            listView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerContainer);
        }
        if (callbacks != null) {
            // The host is told last, after the list and drawer have been updated.
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement NavigationDrawerCallbacks, or attaching fails with
            // this message.
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectItem no longer calls into a detached activity.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // drawerToggle exists only after setUp has run.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar.
        if (drawerLayout != null && isDrawerOpen()) {
            // The drawer menu is added only while the drawer is open; otherwise the host's menu
            // stands alone.
            inflater.inflate(R.menu.drawer, menu);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle sees every item first, so the home button opens and closes the drawer.
        // Requires setUp to have run.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Close the drawer if there is one
     *
     * @return true if a drawer layout is set and was asked to close.
     */
    public final boolean closeDrawer() {
        // Returns true whenever a drawer layout is set, whether or not the drawer was open.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerContainer);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {

        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
