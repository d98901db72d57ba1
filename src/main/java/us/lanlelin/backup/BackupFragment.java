/*
 * Shows the list of backed-up APK files and lets the user install, share, search for or delete
 * them, one at a time or as a multi-selection. Items first arrive through a loader whose callback
 * creates the AppListAdapter. Later refreshes are pulled from BackupManager.getBackupApps when a
 * REFRESH_APPS or .BACKUP broadcast arrives, and package install or removal broadcasts update each
 * row's installed flag in place. Each row's favorite flag serves as its selection mark: taps and
 * the check button set it, and the install and delete paths act on it. The chosen sort order is
 * kept as an integer code under sortby2 in the activity preferences and is reapplied after every
 * reload.
 */
package us.lanlelin.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import us.lanlelin.loader.AppListLoader;
import us.lanlelin.utils.AppPrefs;
import us.lanlelin.utils.PermissionUtils;
import us.renmeto.appbackup.AppListAdapter;
import us.renmeto.appbackup.BackupManager;
import us.renmeto.appbackup.MainActivity;
import us.renmeto.appbackup.R;
import us.renmeto.callbacks.ItemSelectionListener;
import us.renmeto.callbacks.RowListener;
import us.renmeto.fragments.ListLayoutFragment;
import us.renmeto.image.AsyncDeleteTask;
import us.renmeto.image.DeviceUtils;
import us.renmeto.listeners.OnScrollPositionListener;
import us.renmeto.model.AppInfo;
import us.renmeto.sort.comparators.InstallTimeComparator;
import us.renmeto.sort.comparators.InstallTimeDescComparator;
import us.renmeto.sort.comparators.InstalledFirstComparator;
import us.renmeto.sort.comparators.NameComparator;
import us.renmeto.sort.comparators.NameDescComparator;
import us.renmeto.sort.comparators.NotInstalledFirstComparator;
import us.renmeto.sort.comparators.StatusComparator;
import us.renmeto.sort.comparators.StatusDescComparator;
import us.renmeto.helpers.AppLauncher;
import us.renmeto.theme.ThemeUtils;
import us.renmeto.helpers.ToastUtils;

/**
 * Acts as loader callback, refresh listener, click listener and row callback for its own adapter,
 * so adapter, actionMode and the views below are state shared by all of these entry points.
 */
public class BackupFragment extends ListLayoutFragment implements LoaderManager.LoaderCallbacks<List<AppInfo>>, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ItemSelectionListener, RowListener {

    /**
     * One receiver instance is registered under two filters in initViews, and onDestroy
     * unregisters it once, which drops both registrations.
     */
    private BroadcastReceiver receiver;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Position the list scrolls back to on each REFRESH_APPS broadcast.
     */
    private int savedPosition;
    private LinearLayout progressHeader;
    private TextView warningText;
    private Button backupButton;
    /**
     * checkButton's tag holds the cycle state 0, 1 or 2, which onClick steps through.
     */
    private ImageButton checkButton, deleteButton;
    private AppListAdapter adapter;
    /**
     * Non-null only while the contextual bar is showing; ActionModeCallback sets it back to null
     * when that same mode ends.
     */
    private ActionMode actionMode;
    private android.support.v7.widget.SearchView searchView;
    private View rootView;

    @Override
    public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
        return new AppListLoader(activity, 2);
    }

    @Override
    public void onLoadFinished(Loader<List<AppInfo>> loader, List<AppInfo> data) {

        List<AppInfo> items = data;

        // A null result is treated as an empty list, so the adapter is never handed null.
        if (items == null) {
            items = new ArrayList<>();
        }

        // Only the first load uses the loader's data: it creates and attaches the adapter and the
        // scroll listener and hooks up pull-to-refresh. Later loads ignore data and take the list
        // held by BackupManager instead.
        if (adapter == null) {
            adapter = new AppListAdapter(activity, this, getItemLayout(), this);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
            setLayoutType(usesSimpleView());
            attachScrollListener();
            swipeRefresh.setOnRefreshListener(this);
        } else {
            List<AppInfo> filteredApps = BackupManager.getBackupApps();
            adapter.setItems(filteredApps);
        }
        // Each load ends by refreshing the storage figures, reapplying the stored sort, and hiding
        // the spinner, the progress header and the permission warning.
        showInternalStorage();
        backupButton.setTextColor(MainActivity.primaryColor);
        // adapter is non-null here on both branches, which applySortFromPrefs requires.
        applySortFromPrefs();
        swipeRefresh.setRefreshing(false);
        progressHeader.setVisibility(View.GONE);
        warningText.setVisibility(View.GONE);


    }

    @Override
    public void onLoaderReset(Loader<List<AppInfo>> loader) {

    }

    /**
     * This filter has no data scheme, so it matches the app's plain action broadcasts. The package
     * broadcasts carry a package: URI and therefore need the separate scheme filter built in
     * initViews.
     */
    private void registerBackupReceiver() {
        if (receiver == null) {
            receiver = new PackageReceiver();
        }
        IntentFilter filter = new IntentFilter(".BACKUP");
        filter.addAction("REFRESH_APPS");
        filter.addAction("theme_color_changed");
        activity.registerReceiver(receiver, filter);
    }


    /**
     * Pulls the current list from BackupManager into the adapter and creates the adapter on first
     * use. The adapter is attached only if none is attached yet, so repeated broadcasts do not
     * reset the view's adapter.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new AppListAdapter(activity, this, getItemLayout(), this);
            List<AppInfo> apps = BackupManager.getBackupApps();
            adapter.setItems(apps);
            adapter.hasItems();
            setLayoutType(usesSimpleView());
        } else {
            List<AppInfo> apps = BackupManager.getBackupApps();
            adapter.setItems(apps);
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The row layout depends only on the dark-theme flag, not on the simple or grid view choice.
     */
    private static int getItemLayout() {
        return (MainActivity.isDarkTheme() ?
                R.layout.folder_list_item_dark : R.layout.folder_list_item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Dark and light themes use separate fragment layouts, and each must contain every view id
        // looked up in initViews.
        if (MainActivity.isDarkTheme()) {
            rootView = inflater.inflate(R.layout.fragment_recycler_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_recycler_layout_light, container, false);
        }


        // With an activity attached, views are wired here; otherwise onActivityCreated wires them
        // once the activity is available.
        if (getActivity() != null) {
            initViews();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews sets activity, so a null here means onCreateView skipped the wiring. This
        // check keeps the wiring from running twice.
        if (activity == null) {
            initViews();
        }
    }

    /**
     * Wires every view, registers the receiver and starts the loading indicators. It needs
     * rootView already inflated and should run once per view, because each call registers the
     * receiver again.
     */
    private void initViews() {

        activity = (AppCompatActivity) getActivity();
        // Lets onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected below receive
        // the activity's menu calls.
        setHasOptionsMenu(true);
        if (receiver == null) {
            receiver = new PackageReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts name the package as a package: URI, so without this scheme the filter
        // would match none of them.
        intentFilter.addDataScheme("package");
        activity.registerReceiver(receiver, intentFilter);
        registerBackupReceiver();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);


        progressBar.setMax(100);
        totalText = (TextView) rootView.findViewById(R.id.tot1);
        freeText = (TextView) rootView.findViewById(R.id.avail1);
        TextView noSdText = (TextView) rootView.findViewById(R.id.nosd);
        AppPrefs prefs = AppPrefs.getInstance(activity);
        // Banner ads load only when the proversion preference is false or missing.
        if (!prefs.getBoolean("proversion", false)) {
            AdView adView = (AdView) rootView.findViewById(R.id.ad);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.appslist);
        attachScrollListener();

        warningText = (TextView) rootView.findViewById(R.id.warning);
        warningText.setOnClickListener(this);

        checkButton = (ImageButton) rootView.findViewById(R.id.check1);
        // Tag 0 marks the unchecked state; onClick cycles it through 1 and 2.
        checkButton.setTag(0);
        checkButton.setOnClickListener(this);

        backupButton = (Button) rootView.findViewById(R.id.bkp);
        backupButton.setTextColor(ThemeUtils.getThemeColor(activity));
        deleteButton = (ImageButton) rootView.findViewById(R.id.delete);

        backupButton.setOnClickListener(this);
        progressHeader = (LinearLayout) rootView.findViewById(R.id.linlaHeaderProgress);
        // The main button is labelled restore; clicking it opens the installer for each selected
        // file.
        backupButton.setText(getResources().getString(R.string.restore));
        deleteButton.setOnClickListener(this);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.blue_700, R.color.green_700, R.color.deep_orange_700, R.color.red_700);

        swipeRefresh.setOnRefreshListener(this);
        // The spinner and the progress header stay on until onLoadFinished or a REFRESH_APPS
        // broadcast turns them off.
        swipeRefresh.setRefreshing(true);

        progressHeader.setVisibility(View.VISIBLE);


        String state = Environment.getExternalStorageState();
        // Without mounted external storage, the code does not wait for the loader: it attaches an
        // empty adapter at once and shows the no-SD notice.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            noSdText.setVisibility(View.VISIBLE);
            adapter = new AppListAdapter(activity, this, getItemLayout(), this);
            adapter.setItems(new ArrayList<AppInfo>());
            recyclerView.setAdapter(adapter);

            setLayoutType(usesSimpleView());
            applySortFromPrefs();
            showInternalStorage();

        }
    }

    @Override
    public final void onRefresh() {
        // Pull-to-refresh goes through the same path as the reload menu item.
        reloadApps();
    }

    @Override
    public final void onSelectionChanged() {
        AppPrefs prefs = AppPrefs.getInstance(activity);
        // In selection mode a change may need to start or end the action mode; otherwise an action
        // mode that is already open is only retitled or closed.
        if (prefs.isSelectionMode()) {
            updateSelectionMode();
        } else {
            updateActionTitle();
        }
    }

    private boolean usesSimpleView() {
        AppPrefs prefs = AppPrefs.getInstance(activity);
        return prefs.isSimpleView();
    }

    /**
     * Toggles the row's favorite flag, which serves as its selection mark here; for example, an
     * unchecked row becomes checked.
     */
    @Override
    public final void onItemChecked(final int position) {
        if (recyclerView.getAdapter() != null) {
            if (adapter != null) {
                AppInfo model = adapter.getItem(position);
                boolean isChecked = !model.isFavorite();
                model.setFavorite(isChecked);
                // The row refresh is posted to the current thread's looper rather than run inline,
                // so it happens after the current click dispatch returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(position);
                    }
                });
                // Runs right away, before the posted row refresh, so the action mode title updates
                // in the same pass.
                onSelectionChanged();
            }
        }
    }

    /**
     * Unlike onItemChecked, this only ever sets the flag and always goes through
     * updateSelectionMode, so it can open the action mode even outside selection mode.
     */
    @Override
    public final void onItemSelected(final int position) {
        if (recyclerView.getAdapter() != null) {
            if (adapter != null) {
                AppInfo model = adapter.getItem(position);
                model.setFavorite(true);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(position);
                    }
                });
                updateSelectionMode();
            }
        }
    }

    // clear actionMode
    public final void clearActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Never starts an action mode. It closes an open one when nothing is selected and otherwise
     * retitles it with the count.
     */
    private void updateActionTitle() {
        int NOS = adapter.countSelected();
        boolean canStart = (NOS > 0);
        // Finishing leads to ActionModeCallback.onDestroyActionMode, which deselects everything
        // and nulls actionMode when it is this mode.
        if (!canStart && actionMode != null) {
            actionMode.finish();
        }

        if (actionMode != null) {
            actionMode.setTitle(activity.getResources().getString(R.string.no_of_selected, NOS));
        }
    }

    /**
     * Starts the contextual bar on the first selection and finishes it when the count drops to
     * zero. For example, going from 0 to 1 selected starts a mode titled with 1, and later counts
     * only retitle it.
     */
    private void updateSelectionMode() {
        int NOS = adapter.countSelected();
        boolean canStart = (NOS > 0);
        if (canStart && actionMode == null) {
            actionMode = activity.startSupportActionMode(new ActionModeCallback());
        } else if (!canStart && actionMode != null) {
            actionMode.finish();
        }

        if (actionMode != null) {
            actionMode.setTitle(activity.getResources().getString(R.string.no_of_selected, NOS));
        }
    }

    // share selected files, used in actionMode
    public final void shareSelected() {
        // Needs at least one selected row; otherwise only a toast is shown.
        if (adapter != null && adapter.countSelected() != 0) {
            List<AppInfo> items = adapter.items;
            AppLauncher.shareApps(activity, items);
            clearActionMode();
        } else {
            ToastUtils.showToast(activity, R.string.select_app_first);
        }
    }

    // delete selected files, used in actionMode
    public final void deleteSelected() {
        // Deletion always goes through the confirmation dialog in confirmDelete.
        if (adapter != null && adapter.countSelected() != 0) {
            confirmDelete();
        } else {
            ToastUtils.showToast(activity, R.string.select_app_first);
        }
    }

    /**
     * Reapplies only the simple or grid layout choice from preferences; applySortFromPrefs
     * restores the sort order separately.
     */
    private void applyStoredSort() {
        AppPrefs.getInstance(activity);
        setLayoutType(AppPrefs.getInstance(activity).isSimpleView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds a popup of per-file actions for the tapped row. Each item uses its string resource id
     * as both its item id and its title, and the switch below matches on that id.
     */
    @Override
    public final void onRowClicked(final View view, final AppInfo model) {
        PopupMenu popup = new PopupMenu(activity, view);
        Menu menu = popup.getMenu();
        menu.add(0, R.string.install, 0, R.string.install);
        menu.add(0, R.string.delete, 1, R.string.delete);
        menu.add(0, R.string.shareapp, 2, R.string.shareapp);
        menu.add(0, R.string.sharelink, 3, R.string.sharelink);
        menu.add(0, R.string.search, 4, R.string.search);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Opens the backed-up APK in the system installer through a file URI built
                    // from the stored path.
                    case R.string.install:
                        Context ctx = activity;
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(Uri.fromFile(new File(model.getPath())),
                                "application/vnd.android.package-archive");
                        ctx.startActivity(installIntent);
                        break;
                    case R.string.delete:

                        File file = new File(model.getPath());

                        // On Lollipop and later, a file the app cannot write directly, but whose
                        // folder was granted as a document tree, is deleted through DocumentFile
                        // instead.
                        if (DeviceUtils.hasLollipop()) {
                            if (AppPrefs.getInstance(activity).getBackupTreeUri(activity) != null && !file.canWrite()) {
                                Uri U = AppPrefs.getInstance(activity).getBackupTreeUri(activity);
                                DocumentFile pickedDir = DocumentFile.fromTreeUri(activity, U);

                                // findFile looks only among the direct children of the granted
                                // tree, matching by the file's name alone.
                                DocumentFile file1 = pickedDir.findFile(file.getName());

                                Log.e("path", model.getPath());
                                if (file1 != null && file1.exists()) {

                                    boolean deleted = file1.delete();
                                    Log.e("path", String.valueOf(deleted));

                                    if (deleted) {
                                        // Same bookkeeping as the plain-file path below: broadcast
                                        // the package id, then drop the entry from BackupManager
                                        // and from the adapter.
                                        Intent i = new Intent(".FILE_DELETE");
                                        i.putExtra("pkgname", model.getTitle());
                                        activity.sendBroadcast(i);
                                        BackupManager.removeBackupApp(model);
                                        adapter.removeItem(model);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // This break ends the case whatever the outcome, so a failed
                                // document delete does not fall through to File.delete.
                                break;
                            }
                        }
                        // Only a file that was really deleted leaves the lists.
                        if (file.delete()) {

                            Intent i = new Intent(".FILE_DELETE");
                            i.putExtra("pkgname", model.getTitle());
                            activity.sendBroadcast(i);
                            BackupManager.removeBackupApp(model);
                            adapter.removeItem(model);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case R.string.sharelink:
                        Context mct = activity;
                        Intent sharePlainTextIntent = new Intent(Intent.ACTION_SEND);
                        sharePlainTextIntent.setType("text/plain");
                        String text = String.format("Name : %s", model.getName()) + "\n" + String.format("Link : market://details?id=%s", model.getTitle());
                        sharePlainTextIntent.putExtra(Intent.EXTRA_TEXT, text);
                        mct.startActivity(Intent.createChooser(sharePlainTextIntent, mct.getResources().getString(R.string.share_title)));
                        break;
                    case R.string.search:
                        Context inet = activity;
                        AppLauncher.searchWeb(inet, model.getTitle());
                        break;
                    case R.string.shareapp:
                        Context mtc = activity;
                        AppLauncher.shareApp(mtc, model);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {

        // Reapplies the layout choice on every resume, picking up any change made while the
        // fragment was paused.
        applyStoredSort();
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // receiver is non-null whenever initViews ran, because initViews creates it before
        // registering it.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Empties the list and shows the loading indicators, then asks the host to restart its loader;
     * the new data lands in onLoadFinished. The host must be MainActivity, or the cast fails.
     */
    private void reloadApps() {
        if (adapter != null) {
            adapter.clearItems();
        }
        progressHeader.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(true);
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.restartAppLoader();
    }

    /**
     * Only a positive answer deletes; any other button does nothing and leaves the selection as it
     * is.
     */
    private void confirmDelete() {
        PermissionUtils.showConfirm(activity, new PermissionUtils.ConfirmCallback() {
            @Override
            public void onConfirm(DialogAction dialog) {
                switch (dialog) {
                    case POSITIVE:
                        // Without an adapter there is nothing to delete, so only the action mode
                        // is closed.
                        if (adapter == null) {
                            clearActionMode();
                            break;
                        }

                        new AsyncDeleteTask() {
                            @Override
                            protected Object doInBackground() {
                                // Walks from the last row to the first. Removals published from
                                // here shrink the list from behind, so the indices still to visit
                                // keep pointing at the same items.
                                for (int i = (adapter.getItemCount() - 1);
                                     i >= 0; i--) {
                                    AppInfo model = adapter.getItem(i);
                                    if (model.isFavorite()) {
                                        // deleteApkFile runs on the background thread, while list
                                        // changes wait for onProgressUpdate on the main thread.
                                        boolean deleted = deleteApkFile(model);
                                        if (deleted == true) {
                                            // The array itself is passed as the varargs array,
                                            // which is why onProgressUpdate can cast values to
                                            // AppInfo[] and read element zero.
                                            publishProgress(new AppInfo[]{model});
                                        }
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute((Void) o);
                                if (!isCancelled()) {
                                    // When a search filter has produced a filtered list, it is
                                    // replaced by the full, pruned list, so deleted rows no longer
                                    // show.
                                    if (adapter.filteredItems != null) {
                                        adapter.filteredItems = adapter.items;
                                    }
                                    adapter.notifyDataSetChanged();
                                    clearActionMode();
                                }
                            }

                            @Override
                            protected void onProgressUpdate(Object[] values) {
                                final AppInfo[] elems = (AppInfo[])
                                        values;
                                // Each deleted file leaves BackupManager and the adapter and is
                                // announced with its package id, one item per update.
                                BackupManager.removeBackupApp(elems[0]);
                                adapter.removeItem(elems[0]);
                                Intent i = new Intent(".FILE_DELETE");
                                i.putExtra("pkgname", elems[0].getTitle());
                                activity.sendBroadcast(i);
                            }
                        }.execute(new Void[0]);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Returns true only when a file was actually removed; a missing file, a missing tree entry or
     * a failed delete all return false. For example, on Lollipop with a granted tree and an
     * unwritable file, a name absent from the tree returns false without trying File.delete.
     */
    protected final boolean deleteApkFile(AppInfo model) {
        boolean deleted;

        File file = new File(model.getPath());


        if (DeviceUtils.hasLollipop()) {
            if (AppPrefs.getInstance(activity).getBackupTreeUri(activity) != null && !file.canWrite()) {
                Uri U = AppPrefs.getInstance(activity).getBackupTreeUri(activity);
                DocumentFile pickedDir = DocumentFile.fromTreeUri(activity, U);
                DocumentFile file1 = pickedDir.findFile(file.getName());

                Log.e("path", model.getPath());
                if (file1 != null && file1.exists()) {
                    deleted = file1.delete();
                    Log.e("path", String.valueOf(deleted));
                    return deleted;
                } else {
                    return false;
                }

            }
        }
        Log.e("path", model.getPath());

        if (file.exists()) {
            deleted = file.delete();
            Log.e("path", String.valueOf(deleted));
        } else {
            deleted = false;
        }
        return deleted;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The search item is not inflated here; MainActivity leaves the menu empty while the
        // drawer is open.
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem == null) return;

        searchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Losing focus collapses the search field, and clearing the query resets the
                // adapter filter through onQueryTextChange.
                if (!hasFocus) {
                    MenuItemCompat.collapseActionView(searchItem);
                    searchView.setQuery("", true);

                }
            }
        });

        searchView
                .setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        // Submitting does not keep the query: the field collapses and the filter
                        // is reset to the full list.
                        MenuItemCompat.collapseActionView(searchItem);
                        if (adapter != null) {
                            adapter.getFilter().filter("");
                        }
                        // Returning false lets SearchView perform its default handling as well.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {

                        if (adapter != null) {
                            // Filters as the user types, and each change replaces the previous
                            // filter text.
                            adapter.getFilter().filter(newText);
                        }
                        return false;
                    }
                });
        searchView.setQuery("", true);
    }

    /**
     * Checks the menu item for the stored sort code. This code table must match
     * onOptionsItemSelected and applySortFromPrefs: 1 name, 2 status, 3 install time, 4 install
     * time descending, 5 name descending, 6 status descending, 7 installed first, and any other
     * value not-installed first.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        SharedPreferences shPre = activity.getPreferences(Context.MODE_PRIVATE);

        int id;
        // The default is 8, so with nothing stored the list shows not-installed apps first.
        int i = shPre.getInt("sortby2", 8);
        switch (i) {
            case 1:
                id = R.id.sortbyname;
                break;
            case 2:
                id = R.id.sortbystatus;
                break;
            case 3:
                id = R.id.sortbyinstalltime;
                break;
            case 4:
                id = R.id.sortbyinstalltimed;
                break;
            case 5:
                id = R.id.sortbynamed;
                break;
            case 6:
                id = R.id.sortbystatusd;
                break;
            case 7:
                id = R.id.sortbyinstalled;
                break;
            default:
                id = R.id.sortbynotinstalled;
                break;
        }
        MenuItem item = menu.findItem(id);
        // The sort items may be absent from the current menu, so nothing is checked when the
        // lookup finds nothing.
        if (item != null) {
            menu.findItem(id).setChecked(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts as handled; only unknown ids set it to false, so the activity or other fragments
        // can process them.
        boolean res = true;
        SharedPreferences shPre = activity.getPreferences(Context.MODE_PRIVATE);

        switch (item.getItemId()) {
            case R.id.sortbynotinstalled:
                // Each sort case applies the comparator now, checks the item and stores its code,
                // so the order survives reloads; for example, choosing name descending stores 5.
                sortAdapter(new NotInstalledFirstComparator());
                item.setChecked(true);
                shPre.edit().putInt("sortby2", 8).apply();
                break;
            case R.id.sortbyinstalled:
                sortAdapter(new InstalledFirstComparator());
                item.setChecked(true);
                shPre.edit().putInt("sortby2", 7).apply();
                break;
            case R.id.sortbyname:
                sortAdapter(new NameComparator());
                item.setChecked(true);
                shPre.edit().putInt("sortby2", 1).apply();
                break;
            case R.id.sortbynamed:
                sortAdapter(new NameDescComparator());
                item.setChecked(true);
                shPre.edit().putInt("sortby2", 5).apply();
                break;
            case R.id.sortbystatus:
                sortAdapter(new StatusComparator());
                item.setChecked(true);
                shPre.edit().putInt("sortby2", 2).apply();
                break;
            case R.id.sortbystatusd:
                sortAdapter(new StatusDescComparator());
                item.setChecked(true);
                shPre.edit().putInt("sortby2", 6).apply();
                break;
            case R.id.sortbyinstalltime:
                sortAdapter(new InstallTimeComparator());
                item.setChecked(true);
                shPre.edit().putInt("sortby2", 3).apply();
                break;
            case R.id.sortbyinstalltimed:
                sortAdapter(new InstallTimeDescComparator());
                item.setChecked(true);
                shPre.edit().putInt("sortby2", 4).apply();
                break;
            case R.id.reload:
                reloadApps();
                break;



            case R.id.menu_view_as_simple:

                // Writes the restore flag, true for simple and false for grid, before rebuilding
                // the adapter.
                AppPrefs.getInstance(activity).setBoolean("restore", true);
                rebuildAdapter();
                break;
            case R.id.menu_view_as_grid:
                AppPrefs.getInstance(activity).setBoolean("restore", false);
                rebuildAdapter();
                break;

            default:
                res = false;
                break;
        }
        return res;
    }

    /**
     * Applies the layout type, then swaps in a new adapter that carries over the current item
     * list; when no adapter existed, the new one starts with no items set. The old adapter is
     * detached first so the RecyclerView drops the views bound to it.
     */
    private void rebuildAdapter() {
        setLayoutType(usesSimpleView());
        if (adapter == null) {
            adapter = new AppListAdapter(activity, this, getItemLayout(), this);
            if (recyclerView.getAdapter() != null) {
                recyclerView.setAdapter(null);
            }
            recyclerView.setAdapter(adapter);
        } else {
            // Only the list reference is carried over, so later sorting and removals act on the
            // same list object.
            List<AppInfo> apps = adapter.items;
            adapter = new AppListAdapter(activity, this, getItemLayout(), this);
            if (recyclerView.getAdapter() != null) {
                recyclerView.setAdapter(null);
            }
            adapter.items = apps;
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Before the first load there is no adapter; the stored choice is applied when it comes.
     */
    private void sortAdapter(Comparator<AppInfo> comparator) {
        if (adapter != null)
            adapter.sortItems(comparator);
    }

    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new OnScrollPositionListener() {
            @Override
            public void onScrollStarted() {
                // The null check covers scroll events that arrive before the first load creates
                // the adapter. Icons wait while the list moves, and load once it rests.
                if (adapter != null) {
                    adapter.setAllSelected(true);
                }
            }

            @Override
            public void onScrollStopped() {
                if (adapter != null) {
                    adapter.setAllSelected(false);
                }
            }
        });

    }

    /**
     * Reads the stored sort code and sorts the adapter with the matching comparator. adapter must
     * be non-null, and each caller here runs it after an adapter has been created. Codes outside 1
     * to 8 fall back to not-installed first, like code 8.
     */
    private void applySortFromPrefs() {
        Comparator<AppInfo> sorter;
        AppListAdapter adp = adapter;
        SharedPreferences shPre = activity.getPreferences(Context.MODE_PRIVATE);
        switch (shPre.getInt("sortby2", 8)) {
            case 1:
                sorter = new NameComparator();
                break;
            case 2:
                sorter = new StatusComparator();
                break;
            case 3:
                sorter = new InstallTimeComparator();
                break;
            case 4:
                sorter = new InstallTimeDescComparator();
                break;
            case 5:
                sorter = new NameDescComparator();
                break;
            case 6:
                sorter = new StatusDescComparator();
                break;
            case 7:
                sorter = new InstalledFirstComparator();
                break;

            case 8:
                sorter = new NotInstalledFirstComparator();
                break;
            default:
                sorter = new NotInstalledFirstComparator();
                break;
        }
        adp.sortItems(sorter);
    }

    @Override
    public void onClick(View v) {

        // The restore button starts one installer intent per selected file, in list order; three
        // selected files launch three installer intents.
        if (v == backupButton) {

            int s = adapter != null ? adapter.countSelected() : 0;
            // s is zero both when nothing is selected and when no adapter exists, so the loop
            // below does not reach a null adapter.
            if (s == 0) {
                ToastUtils.showToast(activity, R.string.select_app_first);
                return;
            }
            for (AppInfo model : adapter.items) {
                if (model.isFavorite()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new
                            File(model.getPath())), "application/vnd.android.package-archive");
                    startActivity(intent);

                }

            }
        } else if (v == deleteButton) {

            int s = adapter != null ? adapter.countSelected() : 0;
            if (s == 0) {
                ToastUtils.showToast(activity, R.string.select_app_first);
                return;
            }
            confirmDelete();
        } else if (v == warningText) {
            // The permission warning also acts as a button that asks for storage access.
            PermissionUtils.requestStoragePermission(activity);
        } else if (v == checkButton) {
            // Each tap advances the tag 0 to 1 to 2 and back to 0. The steps select the non-system
            // rows, then all rows, then none, each with a matching icon.
            if (adapter != null) {
                if (checkButton.getTag().equals(0)) {
                    checkButton.setTag(1);
                    checkButton.setImageResource(R.drawable.btn_check_on_disable_holo_light);
                    adapter.selectNonSystem();
                } else if (checkButton.getTag().equals(1)) {
                    checkButton.setTag(2);
                    if (MainActivity.isDarkTheme()) {
                        checkButton.setImageResource(R.drawable.btn_check_on_holo_dark);
                    } else {
                        checkButton.setImageResource(R.drawable.btn_check_on_holo_light);
                    }
                    adapter.selectAll();
                } else {
                    checkButton.setTag(0);
                    if (MainActivity.isDarkTheme()) {
                        checkButton.setImageResource(R.drawable.btn_check_off_holo_dark);
                    } else {
                        checkButton.setImageResource(R.drawable.btn_check_off_holo_light);
                    }
                    adapter.deselectAll();
                }
                // This only retitles or closes an action mode; a selection made with the check
                // button does not open one.
                updateActionTitle();
            }
        }
    }

    /**
     * Handles both the package broadcasts and the app's own actions. The package name comes from
     * the intent's data URI when present, so package:com.example.app gives com.example.app;
     * otherwise it comes from the pkgname extra, and if neither exists it is empty.
     */
    private final class PackageReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String pn;
            final Uri pkguri = intent.getData();
            if (pkguri != null) {
                pn = pkguri.getEncodedSchemeSpecificPart();
            } else {
                final Bundle b = intent.getExtras();
                if (b != null && b.containsKey("pkgname")) {
                    pn = b.getString("pkgname");
                } else {
                    pn = "";
                }
            }
            // From here on pn is non-null, and an empty value matches no row below.
            if (pn == null) {
                pn = "";
            }
            // Only the first row whose title matches the package, ignoring case, is updated: it is
            // unselected and marked not installed.
            if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)) {
                if (adapter != null) {
                    if (pn != null && !pn.equalsIgnoreCase("") && adapter.items != null) {
                        for (int i = 0; i < adapter.items.size(); i++) {
                            if (adapter.items.get(i).getTitle().equalsIgnoreCase(pn)) {
                                adapter.items.get(i).setFavorite(false);
                                adapter.items.get(i).setInstalled(false);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
                if (adapter != null) {
                    if (pn != null && !pn.equalsIgnoreCase("") && adapter.items != null) {
                        for (int i = 0; i < adapter.items.size(); i++) {
                            // Only a row not already marked installed is updated, so a repeated
                            // added broadcast leaves the list untouched.
                            if (adapter.items.get(i).getTitle().equalsIgnoreCase(pn) && !adapter.items.get(i).isInstalled()) {
                                adapter.items.get(i).setInstalled(true);
                                adapter.notifyDataSetChanged();
                                adapter.items.get(i);
                                break;
                            }
                        }
                    }
                }
            } else if (".BACKUP".equalsIgnoreCase(action)) {
                System.out.println("delete intent received");
                // .BACKUP reloads the rows from BackupManager, re-sorts them and refreshes the
                // storage figures.
                refreshAdapter();
                applySortFromPrefs();
                showInternalStorage();
            } else if ("REFRESH_APPS".equalsIgnoreCase(action)) {
                System.out.println("refresh intent received");
                // REFRESH_APPS ends a reload: the list is refilled and re-sorted, the scroll
                // position restored and the loading indicators hidden.
                refreshAdapter();
                applyStoredSort();
                backupButton.setTextColor(MainActivity.primaryColor);

                applySortFromPrefs();
                recyclerView.scrollToPosition(savedPosition);
                swipeRefresh.setRefreshing(false);
                progressHeader.setVisibility(View.GONE);
                AppPrefs.getInstance(activity);
                // The storage warning stays hidden when storage access is allowed, when access was
                // granted, or when the device runs exactly KitKat, API 19.
                if (AppPrefs.isStorageAllowed(activity) || AppPrefs.getInstance(activity).isAccessGranted() || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    warningText.setVisibility(View.GONE);
                } else {
                    warningText.setVisibility(View.VISIBLE);
                }


            } else if ("theme_color_changed".equalsIgnoreCase(action)) {
                backupButton.setTextColor(MainActivity.primaryColor);
                if (adapter != null) {
                    adapter.setTintColor(MainActivity.primaryColor);
                }
                // Reattaching the adapter makes the RecyclerView rebind every row with the new
                // tint.
                recyclerView.setAdapter(adapter);
                applyStoredSort();

            }
        }
    }

    /**
     * Drives the contextual bar started by updateSelectionMode; its delete and share items route
     * to deleteSelected and shareSelected.
     */
    private final class ActionModeCallback implements ActionMode.Callback {
        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // String resource ids double as menu item ids, which onActionItemClicked matches.
            menu.add(0, R.string.delete, 0, R.string.delete).setIcon(R.drawable.delete);

            menu.add(0, R.string.share, 1, R.string.share).setIcon(R.drawable.ic_share_white_24dp);

            return true;
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean res = true;
            switch (item.getItemId()) {
                case R.string.delete:
                    deleteSelected();
                    break;
                case R.string.share:
                    shareSelected();
                    break;
                default:
                    res = false;
                    break;
            }
            return res;
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {
            if (adapter != null) {
                // Whether the user closes the mode or finish() is called, ending it clears the
                // selection.
                adapter.deselectAll();
            }
            if (actionMode != null) {
                actionMode.setTitle(activity.getResources().getString(R.string.no_of_selected, 0));
            }
            // The comparison with the field means only the mode this fragment is tracking clears
            // it, so a mode that ends after another was started leaves the newer one in place.
            if (mode == actionMode) {
                actionMode = null;
            }
        }
    }
}
