/*
 * Shows the device's apps in a RecyclerView, lets the user mark apps and copy their APK files to a
 * backup folder, and keeps the list current through broadcasts. One PackageChangeReceiver is
 * registered twice in initViews: once for system package events and once for the app's own
 * FILE_DELETE, REFRESH_APPS and theme_color_changed actions. Depending on the action it reloads,
 * re-sorts or edits the adapter, and it may then offer to move files out of an external restore
 * folder. Each AppInfo's favorite flag is the selection mark: row callbacks, the check button and
 * the action mode change it, and BackupTask copies only flagged apps. BackupTask and RestoreTask
 * copy files on a background thread and report through a progress dialog. The sort choice is
 * stored as an int under "sortby1" and read back by both the menu and applySortPreference.
 */
package us.lanlelin.backup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import us.lanlelin.utils.AppPrefs;
import us.lanlelin.utils.PermissionUtils;
import us.renmeto.activities.BaseActivity;
import us.renmeto.appbackup.AppListAdapter;
import us.renmeto.appbackup.BackupManager;
import us.renmeto.appbackup.MainActivity;
import us.renmeto.appbackup.R;
import us.renmeto.sort.comparators.NameComparator;
import us.renmeto.sort.comparators.NameDescComparator;
import us.renmeto.sort.comparators.StatusComparator;
import us.renmeto.sort.comparators.StatusDescComparator;
import us.renmeto.sort.comparators.InstalledFirstComparator;
import us.renmeto.sort.comparators.NotInstalledFirstComparator;
import us.renmeto.sort.comparators.InstallTimeComparator;
import us.renmeto.sort.comparators.InstallTimeDescComparator;
import us.renmeto.callbacks.ItemSelectionListener;
import us.renmeto.callbacks.RowListener;
import us.renmeto.fragments.ListLayoutFragment;
import us.renmeto.listeners.OnScrollPositionListener;
import us.renmeto.helpers.ActivityLauncher;
import us.renmeto.helpers.AppLauncher;
import us.renmeto.helpers.DialogCallbacks;
import us.renmeto.theme.ThemeUtils;
import us.renmeto.helpers.ToastUtils;
import us.renmeto.image.DeviceUtils;
import us.renmeto.model.AppInfo;

/**
 * Acts as the swipe-refresh, click, item-selection and row listener for its own views and adapter,
 * so every callback below works on the shared adapter and actionMode fields.
 */
public class AppListFragment extends ListLayoutFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ItemSelectionListener, RowListener {
    /**
     * Created lazily by refreshList or resetAdapter and replaced wholesale by resetAdapter; it is
     * null until the first list load, which is why most handlers check it first.
     */
    AppListAdapter adapter;
    private View rootView;
    private AdView adView;
    private Button backupButton;
    private ImageButton checkButton, deleteButton;
    private TextView warningText;
    private LinearLayout progressHeader;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * One receiver instance serves both registrations made in initViews; Android's
     * unregisterReceiver in onDestroy removes it from both filters at once.
     */
    private PackageChangeReceiver receiver = new PackageChangeReceiver();
    /**
     * Non-null only while the selection action mode is showing;
     * SelectionActionModeCallback.onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Picks the dark or light layout from the theme flag and builds the views at once if the
     * fragment is already attached; otherwise onActivityCreated calls initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (MainActivity.isDarkTheme()) {
            rootView = inflater.inflate(R.layout.fragment_recycler_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_recycler_layout_light, container, false);
        }

        if (getActivity() != null) {
            initViews();
        }

        return rootView;
    }

    /**
     * The receiver is unregistered here but registered only in initViews, so initViews must have
     * run before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private boolean isDescending() {
        return AppPrefs.getInstance(activity).isDescending();
    }

    /**
     * Called when the selection changes. In selection mode it may open or close the action mode;
     * otherwise it only retitles or closes an action mode that is already open.
     */
    @Override
    public final void onSelectionChanged() {
        if (AppPrefs.getInstance(activity).isSelectionMode()) {
            showSelectionMode();
        } else {
            updateSelectionTitle();
        }
    }

    /**
     * Toggles the tapped item's favorite flag, the same flag BackupTask reads as the selection
     * mark. The row redraw is posted to the current thread's looper, so it runs after this
     * callback returns rather than inside it.
     */
    @Override
    public final void onItemChecked(final int position) {
        if (recyclerView.getAdapter() != null && adapter != null) {
            final AppInfo info = adapter.getItem(position);
            info.setFavorite(!info.isFavorite());
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    adapter.notifyItemChanged(position);
                }
            });
            onSelectionChanged();
        }
    }

    /**
     * Unlike onItemChecked, this sets the flag instead of toggling it, so selecting an item that
     * is already marked leaves it marked, and it always goes through showSelectionMode.
     */
    @Override
    public final void onItemSelected(final int position) {
        if (recyclerView.getAdapter() != null && adapter != null) {
            adapter.getItem(position).setFavorite(true);
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    adapter.notifyItemChanged(position);
                }
            });
            showSelectionMode();
        }
    }

    /**
     * Never starts an action mode. When the count reaches zero it finishes any open one; otherwise
     * it writes the count into the no_of_selected title, for example 3.
     */
    private void updateSelectionTitle() {
        final int countSelected = adapter.countSelected();
        boolean selectionOn = countSelected > 0;

        if (!selectionOn && actionMode != null) {
            actionMode.finish();
        }
        if (actionMode != null) {
            actionMode.setTitle(activity.getResources().getString(R.string.no_of_selected, countSelected));
        }
    }

    /**
     * Starts the action mode on the first selection, when the count is above zero and no mode is
     * open, and finishes it once the count is back to zero. While it is open, the title shows the
     * count and the action bar is repainted with BaseActivity.primaryColor.
     */
    private void showSelectionMode() {
        final int countSelected = adapter.countSelected();
        boolean selectionOn = countSelected > 0;

        if (selectionOn && actionMode == null) {
            actionMode = activity.startSupportActionMode(new SelectionActionModeCallback());
        } else if (!selectionOn && actionMode != null) {
            actionMode.finish();
        }
        if (actionMode != null) {
            actionMode.setTitle(activity.getResources().getString(R.string.no_of_selected, countSelected));
            activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(BaseActivity.primaryColor));
        }
    }

    /**
     * Passes the adapter's whole item list to AppLauncher; the count check only stops an empty
     * selection and shows select_app_first instead.
     */
    public final void shareSelected() {
        if (adapter != null && adapter.countSelected() != 0) {
            AppLauncher.shareApps(activity, adapter.items);
        } else {
            ToastUtils.showToast(activity, R.string.select_app_first);
        }
    }

    /**
     * Uses the same guard as shareSelected and passes the full item list to
     * PermissionUtils.deleteApps.
     */
    public final void deleteSelected() {
        if (adapter != null && adapter.countSelected() != 0) {
            PermissionUtils.deleteApps(activity, adapter.items);
        } else {
            ToastUtils.showToast(activity, R.string.select_app_first);
        }
    }

    /**
     * Resumes the ad and refreshes the storage display each time the fragment comes back to the
     * foreground.
     */
    @Override
    public void onResume() {
        if (adView != null) adView.resume();
        updateFilter();

        super.onResume();
    }

    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    /**
     * Second chance for initViews when onCreateView ran before an activity was attached; initViews
     * assigns the activity field, so a non-null value means the views are already built.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            initViews();
        }
    }

    /**
     * The activity is assigned first because every later step uses it. The receiver is registered
     * before initAppLoader is called, so a REFRESH_APPS broadcast sent during loading can reach
     * it.
     */
    private void initViews() {

        activity = (AppCompatActivity) getActivity();
        // Report to the system that this fragment would like to participate in populating the options menu by receiving a call to onCreateOptionsMenu(Menu, MenuInflater) and related methods.
        setHasOptionsMenu(true);

        if (receiver == null) receiver = new PackageChangeReceiver();

        // Package events carry a "package:" data URI, and a filter with a data scheme matches only
        // intents whose data fits it. These three actions therefore get their own filter, apart
        // from the data-less actions in registerRefreshReceiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");

        activity.registerReceiver(receiver, filter);
        registerRefreshReceiver();

        ((MainActivity) activity).initAppLoader();

        // The ad is loaded below only when the "proversion" preference is false, but the view is
        // kept either way for pause, resume and destroy.
        adView = (AdView) rootView.findViewById(R.id.ad);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        progressHeader = (LinearLayout) rootView.findViewById(R.id.linlaHeaderProgress);

        //show advertisement
        if (!AppPrefs.getInstance(activity).getBoolean("proversion", false)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.appslist);

        recyclerView.addOnScrollListener(new OnScrollPositionListener() {
            @Override
            public final void onScrollStarted() {
                // icons wait while the list moves, and load once it rests
                if (adapter != null) adapter.setAllSelected(true);
            }

            @Override
            public final void onScrollStopped() {
                if (adapter != null) adapter.setAllSelected(false);
            }
        });

        totalText = (TextView) rootView.findViewById(R.id.tot1);
        freeText = (TextView) rootView.findViewById(R.id.avail1);
        warningText = (TextView) rootView.findViewById(R.id.warning);
        warningText.setOnClickListener(this);
        backupButton = (Button) rootView.findViewById(R.id.bkp);
        backupButton.setTextColor(ThemeUtils.getAccentColor(activity));
        checkButton = (ImageButton) rootView.findViewById(R.id.check1);
        // The tag holds the check button's three-step state used in onClick: 0 means none
        // selected, 1 means non-system apps selected, 2 means all selected.
        checkButton.setTag(0);
        deleteButton = (ImageButton) rootView.findViewById(R.id.delete);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        swipeRefresh.setColorSchemeResources(R.color.blue_700, R.color.green_700, R.color.deep_orange_700, R.color.red_700);
        // The spinner and progressHeader stay on until the REFRESH_APPS branch of
        // PackageChangeReceiver turns them off.
        swipeRefresh.setRefreshing(true); // ini it's value
        swipeRefresh.setOnRefreshListener(this);
        progressHeader.setVisibility(View.VISIBLE);

        backupButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
    }

    @Override
    public final void onRefresh() {
        reloadApps();
    }

    /**
     * Builds a row's popup using string resource ids as item ids, so onMenuItemClick can switch on
     * those same ids. Every branch uses the app's title as its package name, as the receiver does
     * when it matches packages.
     */
    @Override
    public final void onRowClicked(View view, final AppInfo app) {

        PopupMenu popup = new PopupMenu(activity, view);
        Menu menu = popup.getMenu();
        menu.add(0, R.string.launch, 0, R.string.launch);
        menu.add(0, R.string.view, 1, R.string.view);
        menu.add(0, R.string.uninstall, 1, R.string.uninstall);
        menu.add(0, R.string.share, 2, R.string.share);
        menu.add(0, R.string.details, 3, R.string.details);
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.string.details: {
                        String packageName = app.getTitle();
                        int sdk = Build.VERSION.SDK_INT;
                        Intent intent = new Intent();
                        // From API 9 on, the public APPLICATION_DETAILS_SETTINGS action with a
                        // package: URI is used. Below that, the settings app's InstalledAppDetails
                        // activity is called directly, with the package under "pkg" on API 8 and
                        // under the longer extra name before that.
                        if (sdk >= 9) {
                            ActivityLauncher.startActivity(activity,
                                    new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                            Uri.parse("package:" + packageName)));
                            break;
                        }
                        // older settings apps take the package name under a different extra
                        String extraName = sdk == 8 ? "pkg" : "com.android.settings.ApplicationPkgName";
                        intent.setAction("android.intent.action.VIEW");
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra(extraName, packageName);
                        ActivityLauncher.startActivity(activity, intent);
                        break;
                    }
                    case R.string.launch: {
                        // getLaunchIntentForPackage returns null for a package without a launcher
                        // activity. The fallback then treats the title as an intent action, and if
                        // nothing handles it, the ActivityNotFoundException becomes the
                        // app_not_found toast.
                        Intent launchIntent = activity.getPackageManager()
                                .getLaunchIntentForPackage(app.getTitle());
                        try {
                            if (launchIntent != null) {
                                ActivityLauncher.startActivity(activity, launchIntent);
                                break;
                            }
                            ActivityLauncher.startActivity(activity, new Intent(app.getTitle()));
                            break;
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(activity, R.string.app_not_found, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    case R.string.share:
                        AppLauncher.shareApp(activity, app);
                        break;
                    // Once the system uninstaller removes the package, the removal arrives as
                    // ACTION_PACKAGE_REMOVED and the receiver drops the row.
                    case R.string.uninstall: {
                        Intent intent = new Intent("android.intent.action.DELETE");
                        intent.setData(Uri.parse("package:" + app.getTitle()));
                        activity.startActivity(intent);
                        break;
                    }
                    case R.string.view:
                        AppLauncher.viewApp(activity, app.getTitle());
                        break;
                    default:
                        break;
                }
                // Returning false leaves the click unconsumed; each branch has already done its
                // work.
                return false;
            }
        });
    }

    /**
     * Clears the list, shows both loading indicators and asks MainActivity to restart its loader;
     * the REFRESH_APPS branch of the receiver hides the indicators again.
     */
    public final void reloadApps() {
        if (adapter != null) adapter.clearItems();
        progressHeader.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(true); // set it true when it start animating
        ((MainActivity) activity).restartAppLoader();
    }

    /**
     * Wires the search view from the activity's menu to the adapter's filter; this fragment
     * inflates no menu of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // MainActivity inflates no menu while the drawer is open
        if (searchItem == null) return;
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        if (searchView != null) {
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus collapses the search and empties the query; the empty text
                    // reaches onQueryTextChange, which clears the filter.
                    if (!hasFocus) {
                        MenuItemCompat.collapseActionView(searchItem);
                        searchView.setQuery("", true);
                    }
                }
            });
            // Set an OnQueryTextListener
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public final boolean onQueryTextSubmit(String query) {
                    // A submit collapses the search and clears the filter, so the full list comes
                    // back instead of staying filtered by the submitted text.
                    MenuItemCompat.collapseActionView(searchItem);

                    if (adapter != null) adapter.getFilter().filter("");

                    return false;
                }

                @Override
                public final boolean onQueryTextChange(String query) {
                    // Filters on every change of the text, not only on submit.
                    if (adapter != null) adapter.getFilter().filter(query);
                    return false;
                }
            });
            // Each menu build starts from an empty query and an unfiltered list.
            searchView.setQuery("", true);
        }
    }

    /**
     * Maps the stored "sortby1" value back to its menu item so the current order shows as checked.
     * The value 8 and any unknown value fall through to sortbynotinstalled, the same default
     * applySortPreference uses; for example, a stored 4 checks sortbyinstalltimed.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        int choice = R.id.sortbynotinstalled;

        switch (activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby1", 8)) {
            case 1:
                choice = R.id.sortbyname;
                break;
            case 2:
                choice = R.id.sortbystatus;
                break;
            case 3:
                choice = R.id.sortbyinstalltime;
                break;
            case 4:
                choice = R.id.sortbyinstalltimed;
                break;
            case 5:
                choice = R.id.sortbynamed;
                break;
            case 6:
                choice = R.id.sortbystatusd;
                break;
            case 7:
                choice = R.id.sortbyinstalled;
                break;
            default:
                break;
        }

        if (menu.findItem(choice) != null) {
            menu.findItem(choice).setChecked(true);
        }
    }

    /**
     * Each sort item sorts the current list at once and stores its number under "sortby1" in the
     * activity's private preferences. The numbers 1 to 8 must match the switches in
     * onPrepareOptionsMenu and applySortPreference.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        switch (item.getItemId()) {
            case R.id.reload:
                reloadApps();
                return true;

            // The simple view stores true and the grid view stores false under "backup", and
            // resetAdapter then rebuilds the adapter.
            case R.id.menu_view_as_simple:
                AppPrefs.getInstance(activity).setBoolean("backup", true);
                resetAdapter();
                return true;

            case R.id.menu_view_as_grid:
                AppPrefs.getInstance(activity).setBoolean("backup", false);
                resetAdapter();
                return true;

            case R.id.sortbyname:
                sortApps(new NameComparator());
                item.setChecked(true);
                sharedPreferences.edit().putInt("sortby1", 1).apply();
                return true;

            case R.id.sortbystatus:
                sortApps(new StatusComparator());
                item.setChecked(true);
                sharedPreferences.edit().putInt("sortby1", 2).apply();
                return true;

            case R.id.sortbyinstalltime:
                sortApps(new InstallTimeComparator());
                item.setChecked(true);
                sharedPreferences.edit().putInt("sortby1", 3).apply();
                return true;

            case R.id.sortbyinstalltimed:
                sortApps(new InstallTimeDescComparator());
                item.setChecked(true);
                sharedPreferences.edit().putInt("sortby1", 4).apply();
                return true;

            case R.id.sortbynamed:
                sortApps(new NameDescComparator());
                item.setChecked(true);
                sharedPreferences.edit().putInt("sortby1", 5).apply();
                return true;

            case R.id.sortbystatusd:
                sortApps(new StatusDescComparator());
                item.setChecked(true);
                sharedPreferences.edit().putInt("sortby1", 6).apply();
                return true;

            case R.id.sortbyinstalled:
                sortApps(new InstalledFirstComparator());
                item.setChecked(true);
                sharedPreferences.edit().putInt("sortby1", 7).apply();
                return true;

            case R.id.sortbynotinstalled:
                sortApps(new NotInstalledFirstComparator());
                item.setChecked(true);
                sharedPreferences.edit().putInt("sortby1", 8).apply();
                return true;

            default:
                return false;
        }
    }

    /**
     * Always builds a new adapter. When an old one existed, its item list is carried over by
     * reference, so the rows stay without a reload.
     */
    private void resetAdapter() {

        setLayoutType(isDescending());

        if (adapter == null) {
            adapter = new AppListAdapter(activity, this, getItemLayout(), this);
            if (recyclerView.getAdapter() != null) recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);
        } else {
            final List<AppInfo> appList = adapter.items;
            adapter = new AppListAdapter(activity, this, getItemLayout(), this);
            if (recyclerView.getAdapter() != null) recyclerView.setAdapter(null);
            adapter.items = appList;
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Before the first load there is no adapter; the stored choice is applied when it comes.
     */
    private void sortApps(Comparator<AppInfo> comparator) {
        if (adapter != null)
            adapter.sortItems(comparator);
    }

    /**
     * Re-sorts after a reload using the stored "sortby1" choice, with 8 (not-installed first) as
     * the default. It uses the adapter without a null check, so callers run it after refreshList
     * has created one.
     */
    private void applySortPreference() {
        AppListAdapter adapter = this.adapter;
        int sortBy = this.activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby1", 8);
        Comparator<AppInfo> comparator;
        switch (sortBy) {
            case 1:
                comparator = new NameComparator();
                break;
            case 2:
                comparator = new StatusComparator();
                break;
            case 3:
                comparator = new InstallTimeComparator();
                break;
            case 4:
                comparator = new InstallTimeDescComparator();
                break;
            case 5:
                comparator = new NameDescComparator();
                break;
            case 6:
                comparator = new StatusDescComparator();
                break;
            case 7:
                comparator = new InstalledFirstComparator();
                break;
            case 8:
                comparator = new NotInstalledFirstComparator();
                break;
            default:
                comparator = new NotInstalledFirstComparator();
        }

        adapter.sortItems(comparator);
    }

    /**
     * Second registration of the same receiver, this time for the app's own data-less actions;
     * initViews explains why these cannot share the package filter.
     */
    private void registerRefreshReceiver() {

        if (receiver == null) receiver = new PackageChangeReceiver();

        IntentFilter filter = new IntentFilter(".FILE_DELETE");
        filter.addAction("REFRESH_APPS");
        filter.addAction("theme_color_changed");
        activity.registerReceiver(receiver, filter);
    }

    /**
     * Creates the adapter on the first call and fills it from BackupManager's installed-app list
     * on every call. It attaches the adapter only if the RecyclerView has none yet, so later calls
     * reuse the attached one.
     */
    private void refreshList() {

        if (adapter == null) {
            adapter = new AppListAdapter(activity, this, getItemLayout(), this);
            adapter.setItems(BackupManager.getInstalledApps());
            adapter.hasItems();
            this.setLayoutType(isDescending());
        } else {
            adapter.setItems(BackupManager.getInstalledApps());
        }

        if (recyclerView.getAdapter() == null) recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the current backup path and passes it to showStorage. It runs on resume, after each
     * task and after most receiver actions.
     */
    private void updateFilter() {
        AppPrefs.getInstance(activity);
        showStorage(AppPrefs.getBackupPath(activity));
    }

    /**
     * The item layout depends only on the theme flag, so a theme change shows only once
     * resetAdapter or refreshList builds a new adapter.
     */
    private static int getItemLayout() {
        return MainActivity.isDarkTheme() ? R.layout.folder_list_item_dark : R.layout.folder_list_item;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onClick(View v) {
        if (v == backupButton) {

            // A backup needs at least one selected app. On API 11 and later the task runs on the
            // thread pool executor; otherwise plain execute() is used.
            int selectedAppsCount = adapter != null ? adapter.countSelected() : 0;
            if (selectedAppsCount == 0) {
                ToastUtils.showToast(activity, R.string.select_app_first);
            } else {
                if (DeviceUtils.hasHoneycomb()) {
                    new BackupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new BackupTask().execute();
                }
            }
        } else if (v == deleteButton) {
            deleteSelected();
        } else if (v == warningText) {
            PermissionUtils.requestStoragePermission(activity);
        } else if (v == checkButton) {
            if (adapter != null) {

                // Each press moves the tag from 0 to 1 to 2 and back to 0: at 0 it selects
                // non-system apps, at 1 it selects all, at 2 it clears, and the icon follows.
                // equals works because setTag boxed the int. updateSelectionTitle never opens an
                // action mode, so these bulk changes only retitle or close one.
                if (checkButton.getTag().equals(0)) {
                    checkButton.setTag(1);
                    checkButton.setImageResource(R.drawable.btn_check_on_disable_holo_light);
                    adapter.selectNonSystem();
                    updateSelectionTitle();

                } else if (checkButton.getTag().equals(1)) {
                    checkButton.setTag(2);
                    if (MainActivity.isDarkTheme()) {
                        checkButton.setImageResource(R.drawable.btn_check_on_holo_dark);
                    } else {
                        checkButton.setImageResource(R.drawable.btn_check_on_holo_light);
                    }

                    adapter.selectAll();
                    updateSelectionTitle();

                } else {
                    checkButton.setTag(0);
                    if (MainActivity.isDarkTheme()) {
                        checkButton.setImageResource(R.drawable.btn_check_off_holo_dark);
                    } else {
                        checkButton.setImageResource(R.drawable.btn_check_off_holo_light);
                    }
                    adapter.deselectAll();
                    updateSelectionTitle();
                }
            }
        }
    }

    /**
     * Takes the package name from the data URI when there is one, otherwise from a "pkgname"
     * extra, otherwise uses the empty string. After the action branch, every broadcast of any
     * action, including PACKAGE_CHANGED, which matches no branch, also runs the restore-folder
     * check at the end.
     */
    private final class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final String packageName;

            Uri data = intent.getData();
            if (data != null) {
                // For "package:com.example.app" the scheme-specific part is "com.example.app".
                packageName = data.getEncodedSchemeSpecificPart();
            } else {
                Bundle b = intent.getExtras();
                if (b != null && b.containsKey("pkgname")) {
                    packageName = b.getString("pkgname");
                } else {
                    packageName = "";
                }
            }

            // Both the action and the package-to-title match are compared case-insensitively, and
            // only the first matching row is removed.
            if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)) {
                // uninstall
                BackupManager.removeInstalledApp(packageName);
                // The list is edited in place, then the whole adapter is told to redraw.
                if (adapter != null && adapter.items != null) {
                    for (int i = 0; i < adapter.items.size(); i++) {
                        if (adapter.items.get(i).getTitle().equalsIgnoreCase(packageName)) {
                            adapter.items.remove(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
                // install
                BackupManager.addInstalledApp(packageName, activity);
                // A new install goes into BackupManager first, then the list is rebuilt from it,
                // the storage display refreshed and the stored sort reapplied. Sorting comes after
                // refreshList so that the adapter exists.
                refreshList();
                updateFilter();
                applySortPreference();
            } else if (".FILE_DELETE".equalsIgnoreCase(action)) {
                System.out.println("delete intent received");
                //app is deleted from sdcard but need to be shown on list
                if (adapter != null && adapter.items != null) {
                    // Clears the hidden flag of the first item whose title matches, so only that
                    // row shows again.
                    for (int i = 0; i < adapter.items.size(); i++) {
                        if (adapter.items.get(i).getTitle().equalsIgnoreCase(packageName)) {
                            adapter.items.get(i).setHidden(false);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else if ("REFRESH_APPS".equalsIgnoreCase(action)) {
                System.out.println("refresh intent received");
                // Marks the end of a load: rebuild and sort the list, restore the accent colour,
                // refresh storage and hide both loading indicators.
                refreshList();
                applySortPreference();
                backupButton.setTextColor(MainActivity.accentColor);
                updateFilter();
                progressHeader.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false); // set it false when animation stop
                AppPrefs.getInstance(activity);
                // The warning, whose click asks for storage permission, shows only when storage is
                // not allowed, access has not been granted and the device is not on KitKat.
                // INVISIBLE keeps its space in the layout.
                if (!AppPrefs.isStorageAllowed(activity)
                        && !AppPrefs.getInstance(activity).isAccessGranted()
                        && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                    warningText.setVisibility(View.VISIBLE);
                } else {
                    warningText.setVisibility(View.INVISIBLE);
                }
            } else if ("theme_color_changed".equalsIgnoreCase(action)) {
                // Setting the same adapter again makes the RecyclerView rebind every row with the
                // new tint.
                backupButton.setTextColor(MainActivity.accentColor);
                if (adapter != null) {
                    adapter.setTintColor(MainActivity.accentColor);
                }
                recyclerView.setAdapter(adapter);
                updateFilter();
            }

            boolean restoreEnabled = AppPrefs.getInstance(activity).isRestoreEnabled();

            // offer to move pending files from the external restore folder into the backup folder
            if (BackupManager.usesExternalStorage && restoreEnabled && !DeviceUtils.isLegacyDevice()) {
                // Compares the restore folder at the external storage root with the one under the
                // backup path; when they name the same folder, ignoring case, nothing happens. The
                // dialog appears only if the external folder exists and holds at least one entry,
                // and a positive answer starts RestoreTask.
                String restoreFolder = Environment.getExternalStorageDirectory() + "/Appbackup_restore";
                String folder2 = BackupManager.backupPath + "/Appbackup_restore";
                if (!folder2.equalsIgnoreCase(restoreFolder)) {
                    File restoreDir = new File(restoreFolder);
                    if (restoreDir.exists() && restoreDir.isDirectory()) {
                        File[] list = restoreDir.listFiles();
                        if (list != null && list.length != 0) {
                            PermissionUtils.showRestoreDialog(activity, restoreFolder, new PermissionUtils.ConfirmCallback() {
                                @Override
                                public final void onConfirm(DialogAction which) {
                                    switch (which) {
                                        case POSITIVE:
                                            new StringBuilder().append(BackupManager.backupPath).append("/Appbackup_restore");
                                            if (DeviceUtils.hasHoneycomb()) {
                                                new RestoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            } else {
                                                new RestoreTask().execute();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies each selected APK in the background. The fields are written in doInBackground and
     * read in onPostExecute; AsyncTask makes those writes visible to the UI thread.
     */
    final class BackupTask extends AsyncTask<Void, Integer, Void> {
        private MaterialDialog progressDialog;
        /**
         * The number of failed copies; when it is above zero, onPostExecute shows errorLog in a
         * dialog.
         */
        private int failCount;
        private String errorLog;

        @Override
        protected Void doInBackground(Void... params) {
            return performBackup();
        }

        /**
         * Runs on the UI thread after the copy loop. dismiss can throw IllegalArgumentException
         * when the dialog's window is no longer attached, and that is caught and logged. A
         * negative answer in the error dialog reloads the list; then rows are redrawn and an
         * interstitial ad may be shown.
         */
        @Override
        protected final void onPostExecute(Void result) {
            updateFilter();
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }

            if (failCount > 0) {
                PermissionUtils.showErrorDialog(activity, errorLog, new PermissionUtils.ConfirmCallback() {
                    @Override
                    public final void onConfirm(DialogAction which) {
                        switch (which) {
                            case NEGATIVE:
                                reloadApps();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            AppBrain.getAds().maybeShowInterstitial(activity);
        }

        /**
         * values[0] is the percentage published by performBackup.
         */
        @Override
        protected final void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected final void onPreExecute() {
            progressDialog = DialogCallbacks.createProgressDialog(activity, R.string.saving_apps);
            progressDialog.show();
        }

        /**
         * Walks every adapter row by index and copies the APK of each row whose favorite flag is
         * set. It returns early with no rows or no adapter, leaving failCount at zero.
         */
        private Void performBackup() {
            errorLog = "";
            failCount = 0;

            if (adapter == null) {
                return null;
            }

            int count = adapter.getItemCount();
            if (count == 0) return null;

            AppPrefs.getInstance(activity);
            // When no backup path is stored, the external storage root is used.
            String baseFolder = AppPrefs.getBackupPath(activity);
            // fall back to the external storage root
            if (baseFolder == null) {
                baseFolder = Environment.getExternalStorageDirectory().toString();
            }

            AppPrefs.getInstance(activity);
            Uri treeUri = AppPrefs.getBackupTreeUri(activity);
            for (int i = 0; i < count; i++) {
                AppInfo app = adapter.getItem(i);
                if (app.isFavorite()) {
                    File appFile = new File(app.getPath());
                    // Builds the destination name "<name> <package>.apk"; for example, "Maps" with
                    // package "com.example.maps" gives "Maps com.example.maps.apk".
                    String backupFileName = String.format("%s %s.apk", app.getName(), app.getPackageName());

                    // The Storage Access Framework path is taken only on Lollipop or later, with a
                    // saved tree URI, and when the folder cannot be written directly; otherwise
                    // plain file I/O is used.
                    if (DeviceUtils.hasLollipop() && treeUri != null && !new File(baseFolder).canWrite()) {
                        try {
                            DocumentFile documentFile = DocumentFile.fromTreeUri(activity, treeUri);
                            // reuse an existing file of that name, otherwise create it
                            DocumentFile filedoc = documentFile.findFile(backupFileName);
                            // createFile can return null; filedoc.getUri() then throws the
                            // NullPointerException caught below, and the app counts as a failure.
                            if (filedoc == null) {
                                filedoc = documentFile.createFile("application/vnd.android.package-archive", backupFileName);
                            }

                            // "wt" truncates a reused, longer file; all three close on failure too.
                            try (ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(filedoc.getUri(), "wt");
                                 FileInputStream in = new FileInputStream(appFile);
                                 FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor())) {
                                Log.e("new", "app saved as " + app.getName());
                                out.getChannel().transferFrom(in.getChannel(), 0L, in.getChannel().size());
                            }

                            // BackupManager is told about the app only after its copy finished
                            // without an exception.
                            BackupManager.backupApp(app, activity);
                        } catch (NullPointerException | IOException npe) {
                            // Each failure adds one line with the app's name and package to
                            // errorLog and increments failCount.
                            npe.printStackTrace();
                            String appName = String.format("%s v%s", app.getName(), app.getPackageName());
                            errorLog = errorLog.concat(appName);
                            errorLog = errorLog.concat("\n");
                            failCount++;
                        } catch (SecurityException se) {
                            // A permission refusal is not counted in failCount. Its toast is
                            // posted to the main looper because this code runs on the worker
                            // thread.
                            se.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public final void run() {
                                    ToastUtils.showToast(activity, R.string.error_permission_denied);
                                }
                            });
                        }
                    } else {
                        System.out.println(baseFolder);
                        File baseDir = new File(baseFolder);
                        File backupFile = new File(baseDir, backupFileName);
                        try {
                            // Missing parent folders are created; if that fails, the IOException
                            // is handled like any other failed copy.
                            File dir = backupFile.getParentFile();
                            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                                throw new IOException("Cannot create dir " + dir.getAbsolutePath());
                            }

                            Log.e("new", "app saved as " + app.getName());
                            try (FileInputStream in = new FileInputStream(appFile);
                                 FileOutputStream out = new FileOutputStream(backupFile)) {
                                out.getChannel().transferFrom(in.getChannel(), 0L, in.getChannel().size());
                            }

                            BackupManager.backupApp(app, activity);
                        } catch (NullPointerException | IOException npe) {
                            npe.printStackTrace();
                            String appName = String.format("%s v%s", app.getName(), app.getPackageName());
                            errorLog = errorLog.concat(appName);
                            errorLog = errorLog.concat("\n");
                            failCount++;
                        }
                    }
                }

                // Progress counts every row, selected or not. With 4 rows it reports 0, 25, 50 and
                // 75, so the last value is (count-1)*100/count.
                publishProgress(i * 100 / count);
            }

            // Sent once after the loop, with an empty "pkgname" extra.
            Intent broadcast = new Intent(".BACKUP");
            broadcast.putExtra("pkgname", "");
            activity.sendBroadcast(broadcast);
            return null;
        }

    }

    /*
        Restore apps class
     */
    public final class RestoreTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Moves APK files from Appbackup_restore under the external storage root into
         * Appbackup_restore under BackupManager.backupPath. It is started from the receiver's
         * restore dialog and has the same dialog, progress and error-log shape as BackupTask.
         */
        private MaterialDialog progressDialog;
        private String errorLog;
        private int failCount;

        @Override
        protected Void doInBackground(Void... params) {
            return performRestore();
        }

        /**
         * With failures, the error log is shown and rows are redrawn; with none, reloadApps clears
         * the list and restarts the loader.
         */
        @Override
        protected final void onPostExecute(Void result) {
            updateFilter();
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }

            if (failCount > 0) {
                PermissionUtils.showErrorLog(activity, errorLog);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                reloadApps();
            }
        }

        @Override
        protected final void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected final void onPreExecute() {
            progressDialog = DialogCallbacks.createProgressDialog(activity, R.string.moving_apps);
            progressDialog.show();
        }

        /**
         * Copies every plain file whose name contains ".apk" in any letter case to the same name
         * in the backup-side folder. The source is deleted only after its copy finished, and
         * folders are skipped.
         */
        private Void performRestore() {
            if (adapter == null) {
                return null;
            }

            int count = adapter.getItemCount();
            errorLog = "";
            failCount = 0;
            // The source is always the external storage root's folder, whatever the backup path
            // is.
            String restoreFolder = Environment.getExternalStorageDirectory() + "/Appbackup_restore";

            File restoreDir = new File(restoreFolder);
            if (restoreDir.exists()) {
                File[] list = restoreDir.listFiles();

                if (list != null) {
                    int i = 0;
                    for (File file : Arrays.asList(list)) {
                        if (!file.isDirectory()) {
                            if (file.getName().toLowerCase().contains(".apk")) {
                                String backupFileName = file.getName();
                                String folder2 = BackupManager.backupPath + "/Appbackup_restore";
                                File baseDir = new File(folder2);
                                File backupFile = new File(baseDir, backupFileName);
                                try {
                                    File dir = backupFile.getParentFile();
                                    if (dir != null && !dir.exists() && !dir.mkdirs()) {
                                        throw new IOException("Cannot create dir " + dir.getAbsolutePath());
                                    }

                                    try (FileInputStream in = new FileInputStream(file);
                                         FileOutputStream out = new FileOutputStream(backupFile)) {
                                        out.getChannel().transferFrom(in.getChannel(), 0L, in.getChannel().size());
                                    }

                                    // Deleting after the streams have closed turns the copy into a
                                    // move; if the copy threw, the source stays.
                                    file.delete();
                                } catch (NullPointerException | IOException npe) {
                                    npe.printStackTrace();
                                    String fileName = file.getName();
                                    errorLog = errorLog.concat(fileName);
                                    errorLog = errorLog.concat("\n");
                                    failCount++;
                                } catch (SecurityException se) {
                                    se.printStackTrace();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            ToastUtils.showToast(activity, R.string.error_permission_denied);
                                        }
                                    });
                                }
                            }
                            // i counts every plain file, including non-APK ones, while list.length
                            // also counts folders; with 4 plain files the reports are 25, 50, 75
                            // and 100.
                            i++;
                            publishProgress(i * 100 / list.length);
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * The action mode shown while apps are selected, offering delete and share for the selection.
     */
    private final class SelectionActionModeCallback implements ActionMode.Callback {

        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(0, R.string.delete, 0, R.string.delete).setIcon(R.drawable.delete);
            menu.add(0, R.string.share, 1, R.string.share).setIcon(R.drawable.ic_share_white_24dp);
            return true;
        }

        /**
         * Returning false tells the framework that the menu was not changed.
         */
        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        /**
         * Item ids are the string resource ids used when the items were added; unknown ids return
         * false and are left to other handlers.
         */
        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.string.delete:
                    deleteSelected();
                    break;
                case R.string.share:
                    shareSelected();
                    break;
                default:
                    return false;
            }
            return true;
        }

        /**
         * Ending the mode, by the user or through finish() in the selection methods, deselects
         * every app. actionMode is cleared only when the ended mode is the stored one.
         */
        @Override
        public final void onDestroyActionMode(ActionMode mode) {
            if (adapter != null) {
                adapter.deselectAll();
            }
            if (actionMode != null) {
                actionMode.setTitle("0 selected");
            }
            if (mode == actionMode) {
                actionMode = null;
            }
        }
    }
}
