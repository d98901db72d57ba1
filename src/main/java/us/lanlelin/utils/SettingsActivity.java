/*
 * Settings screen for an app-backup tool: the activity hosts a preference fragment, and picking a
 * new backup folder saves it in AppPrefs and then moves the existing APK files from the old folder
 * to the new one in a background task. The folder comes either from StorageAccess through
 * onDirectorySelected or, from KitKat on, from the system folder picker, whose tree URI result the
 * fragment's onActivityResult turns into a file path. Both routes compare the new path with the
 * stored one case-insensitively, and they move files only when the paths differ and the target is
 * writable. MoveTask shows a progress dialog held in the activity field and, on success, updates
 * the scan path preference summary that the fragment keeps in a static field.
 */
package us.lanlelin.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentManager;
import android.support.v4.preference.PreferenceFragment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import us.renmeto.StorageAccess;
import us.renmeto.appbackup.BackupManager;
import us.renmeto.appbackup.R;
import us.renmeto.fragments.ThemePreferenceFragment;
import us.renmeto.image.DeviceUtils;
import us.renmeto.model.AppInfo;
import us.renmeto.helpers.ToastUtils;

public class SettingsActivity extends us.renmeto.activities.SettingsActivity implements
StorageAccess.StorageAccessListener{

	/**
	 * Created in MoveTask.onPreExecute and dismissed in onPostExecute; it stays null until the
	 * first move starts.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		setupToolbar();
		getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		applyColorFrom(this);
		// The fragment fills R.id.container. ThemePreferenceFragment later replaces it there and
		// is added to the back stack, which onBackPressed unwinds.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, new SettingsFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Sends the toolbar up arrow through onBackPressed, so a nested settings screen is
			// popped first instead of the activity closing; the super call below still runs
			// afterwards.
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		final FragmentManager fm = getSupportFragmentManager();
		final int count = fm.getBackStackEntryCount();

		// No nested screen is on the back stack, so the activity finishes as usual.
		if (count == 0) {
			super.onBackPressed();

		} else {

			fm.popBackStack();
			// With one entry left, popping returns to SettingsFragment, so the title that fragment
			// sets in onCreate is put back.
			if (count == 1)
				setTitle(R.string.action_settings);
		}
	}

	/**
	 * Callback from StorageAccess with the chosen folder. A null stored path becomes an empty
	 * string so the case-insensitive comparison works, and choosing the current folder again does
	 * nothing. The new path is saved before moveApps, so the preference already points at the
	 * target while files are copied. An unwritable folder only shows an error and keeps the old
	 * path.
	 */
	@Override
	public final void onDirectorySelected(File f) {

		AppPrefs.getInstance(this);
		String oldpath = AppPrefs.getBackupPath(this);
		if (oldpath == null)
			oldpath = "";

		if (!oldpath.equalsIgnoreCase(f.getAbsolutePath())) {

			if (f.canWrite()) {

				AppPrefs.getInstance(this);
				AppPrefs.setBackupPath(f.getAbsolutePath(), this);

				moveApps(oldpath, f.getAbsolutePath());
			} else {
				BackupManager.showPathErrorDialog(f.getAbsolutePath(),
						this);
			}
		}
	}

	/**
	 * Starts a MoveTask from oldpath to newpath; doInBackground ignores the empty AppInfo array.
	 */
	@TargetApi(11)
	protected final void moveApps(final String oldpath,
			final String newpath) {

		if (DeviceUtils.hasHoneycomb()) {
			// run on the thread pool executor where it is available
			new MoveTask(oldpath, newpath).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new AppInfo[0]);
		} else {
			new MoveTask(oldpath, newpath).execute(new AppInfo[0]);
		}

	}

	/**
	 * Moves the .apk files from oldpath to newpath in the background. failedNames and failedCount
	 * are filled on the worker thread and read in onPostExecute, which chooses between the failure
	 * dialog and finishing the move.
	 */
	private final class MoveTask extends AsyncTask<AppInfo, Integer, Object> {

		/**
		 * Names of files that could not be moved, each followed by a newline.
		 */
		String failedNames;
		int failedCount;
		String oldpath = "", newpath = "";

		@Override
		protected final void onPreExecute() {

			progressDialog = new ProgressDialog(SettingsActivity.this);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("Please Wait");
			progressDialog.setMessage("Moving Apps");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected final Object doInBackground(AppInfo... params) {
			return moveFiles();
		}

		/**
		 * Always returns null; the result is carried in failedNames and failedCount, which are
		 * reset here so each run starts from zero. A missing source folder or a null listing
		 * leaves both at zero, and onPostExecute treats that as success.
		 */
		private Void moveFiles() {
			failedNames = "";
			failedCount = 0;

			File srcDir = new File(oldpath);
			if (srcDir.exists()) {

				File[] files = srcDir.listFiles();

				if (files != null) {
					int totalCount = files.length;
					int currentCount = 0;

					// Directories are skipped without advancing progress, but they still count in
					// totalCount.
					for (File srcFile : Arrays.asList(files)) {
						if (!srcFile.isDirectory()) {

							// Any file whose lower-cased name contains ".apk" anywhere is moved,
							// such as "App.APK" or "x.apk.bak". Other files stay in place but
							// still advance progress.
							moveFile: if (srcFile.getName().toLowerCase()
									.contains(".apk")) {
								String fileName = srcFile.getName();
								if (DeviceUtils.hasKitKat()) {
									AppPrefs.getInstance(SettingsActivity.this);
									// From KitKat on, a stored tree URI takes precedence over
									// newpath, and the APK is written through the document
									// provider into the picked folder.
									if (AppPrefs.getBackupTreeUri(SettingsActivity.this) != null) {
										AppPrefs.getInstance(SettingsActivity.this);
										Uri treeUri = AppPrefs.getBackupTreeUri(SettingsActivity.this);
										DocumentFile pickedDir = DocumentFile
												.fromTreeUri(SettingsActivity.this,
														treeUri);
										// If createFile returns null, pickedDir.getUri() throws
										// NullPointerException, and the second catch counts the
										// file as failed.
										pickedDir = pickedDir
												.createFile("application/vnd.android.package-archive", fileName);
										// closed on failure too
										try (ParcelFileDescriptor pfd = getContentResolver()
													.openFileDescriptor(
															pickedDir.getUri(),
															"w");
											FileInputStream fis = new FileInputStream(
													srcFile);
											FileOutputStream fos = new FileOutputStream(
													pfd.getFileDescriptor())) {
											Log.e("new", "app saved as "
													+ srcFile.getName());

											FileChannel src = fis.getChannel();
											FileChannel dst = fos.getChannel();
											// Copies the whole source from position 0 for
											// src.size() bytes. The source is deleted only if
											// nothing threw before this point.
											dst.transferFrom(src, 0, src.size());
											srcFile.delete();

										} catch (IOException e) {
											e.printStackTrace();

											String name = srcFile.getName();
											failedNames = failedNames
													.concat(name);
											failedNames = failedNames
													.concat("\n");
											// The failure is recorded and the loop goes on with
											// the next file.
											failedCount++;
										} catch (NullPointerException e) {
											String name = srcFile.getName();
											failedNames = failedNames
													.concat(name);
											failedNames = failedNames
													.concat("\n");
											failedCount++;
										}
										// handled through the tree uri, skip the plain file copy
										break moveFile;
									}
								}
								// Plain file path, used before KitKat or when no tree URI is
								// stored; for example newpath /sdcard/Backups and a.apk give
								// /sdcard/Backups/a.apk.
								File dest = new File(newpath);
								File destFile = new File(dest, fileName);
								try {

									File destinationDir = destFile
											.getParentFile();
									if (destinationDir != null) {
										if (!destinationDir.exists()) {
											// A folder that cannot be created becomes an
											// IOException, so this file counts as failed and the
											// task does not stop.
											if (!destinationDir.mkdirs())
												throw new IOException(
														"Cannot create dir "
																+ destinationDir
																		.getAbsolutePath());
										}
									}

									try (FileInputStream fis = new FileInputStream(
											srcFile);
										FileOutputStream fos = new FileOutputStream(
											destFile)) {
										FileChannel src = fis.getChannel();
										FileChannel dst = fos.getChannel();
										dst.transferFrom(src, 0, src.size());
									}
									// Runs after the try-with-resources has closed both streams,
									// so the source is removed only after the copy has finished.
									srcFile.delete();

								} catch (IOException e) {
									e.printStackTrace();

									String name = srcFile.getName();
									failedNames = failedNames.concat(name);
									failedNames = failedNames.concat("\n");
									failedCount++;
								} catch (NullPointerException e) {
									String name = srcFile.getName();
									failedNames = failedNames.concat(name);
									failedNames = failedNames.concat("\n");
									failedCount++;
								}
							}
							currentCount++;
							// Integer percent of all listed entries; for example the 3rd of 4
							// entries gives 3 * 100 / 4 = 75. Multiplying before dividing keeps
							// the result from collapsing to 0 under integer division.
							publishProgress(currentCount * 100 / totalCount);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected final void onProgressUpdate(
				final Integer[] values) {
			// Each publishProgress call sends exactly one value.
			Integer value = values[0];
			progressDialog.setProgress(value);
		}

		@Override
		protected final void onPostExecute(Object obj) {

			progressDialog.dismiss();

			// Any failure shows the collected names and skips moveBackupApps and the summary
			// update, even though both callers saved the new path before starting the task.
			if (failedCount > 0)
				BackupManager.showMoveFailureDialog(failedNames,
						SettingsActivity.this);
			else {
				BackupManager.moveBackupApps(newpath,
						SettingsActivity.this);

				// scanPathPreference is static, so this updates the preference of the most
				// recently created fragment, set in its onCreate.
				SettingsFragment.scanPathPreference.setSummary(newpath);

			}
		}

		public MoveTask(String oldpath, String newpath) {
			this.oldpath = oldpath;
			this.newpath = newpath;
		}
	}

	/**
	 * Main preference list loaded from R.xml.preferences. onCreate attaches the click and change
	 * listeners, the handlers deal with the schedule list and several clickable entries, and
	 * onActivityResult turns a folder picker result into a new backup path.
	 */
	public static final class SettingsFragment extends PreferenceFragment
			implements Preference.OnPreferenceChangeListener,
			Preference.OnPreferenceClickListener {

		private Preference themePreference, recPreference, morePreference,
				freePreference;
		private ListPreference maxPreference, schedulePreference;

		private CheckBoxPreference overridePreference, autoPreference,
				suggestPreference, showSystemAppsPreference;
		Activity activity;
		/**
		 * Static so MoveTask.onPostExecute can update its summary without a fragment reference; it
		 * is replaced on each onCreate.
		 */
		private static Preference scanPathPreference;

		@SuppressWarnings("deprecation")
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);

			// Kept for the listeners and onActivityResult, which cast it to SettingsActivity, so
			// this fragment must be hosted by that activity.
			activity = getActivity();

			activity.setTitle(R.string.action_settings);

			PreferenceScreen root = this.getPreferenceScreen();

			showSystemAppsPreference = (CheckBoxPreference) root
					.findPreference("show_system_apps");

			boolean showSystemApps = showSystemAppsPreference.isChecked();
			showSystemAppsPreference.setChecked(showSystemApps);

			schedulePreference = (ListPreference) findPreference("schedule");
			// Without the proversion flag the schedule list is disabled; its change listener is
			// attached in both cases.
			boolean isPro = AppPrefs.getInstance(activity).getBoolean(
					"proversion", false);
			if (isPro)
				schedulePreference.setOnPreferenceChangeListener(this);
			else
				schedulePreference.setEnabled(false);

			schedulePreference.setOnPreferenceChangeListener(this);

			maxPreference = (ListPreference) root.findPreference("max");

			overridePreference = (CheckBoxPreference) root
					.findPreference("override");

			autoPreference = (CheckBoxPreference) root.findPreference("auto");
			boolean autobackup = autoPreference.isChecked();
			autoPreference.setChecked(autobackup);

			final SharedPreferences prefs = getActivity()
					.getSharedPreferences("notify", Context.MODE_PRIVATE);

			// The suggestion flag lives in the separate "notify" preferences file with a default
			// of true, and the checkbox is set from it here. onPreferenceClick writes it back.
			boolean shouldSuggestApp2SD = prefs
					.getBoolean("check_app2sd", true);

			suggestPreference = (CheckBoxPreference) root
					.findPreference("suggest");
			suggestPreference.setChecked(shouldSuggestApp2SD);

			scanPathPreference = root.findPreference("scanpath");

			AppPrefs.getInstance(activity);
			// Shows the stored backup path as the summary; MoveTask updates it after a successful
			// move.
			scanPathPreference.setSummary(AppPrefs.getBackupPath(activity));

			scanPathPreference.setOnPreferenceClickListener(this);
			suggestPreference.setOnPreferenceClickListener(this);

			themePreference = root.findPreference("theme");
			themePreference.setOnPreferenceClickListener(this);

			recPreference = root.findPreference("rec");
			recPreference.setOnPreferenceClickListener(this);

			morePreference = root.findPreference("more");
			morePreference.setOnPreferenceClickListener(this);

			freePreference = root.findPreference("free");
			freePreference.setOnPreferenceClickListener(this);
		}

		/**
		 * Handles only the schedule list, whose values are numeric strings; Integer.valueOf throws
		 * NumberFormatException on any other text. Every choice calls cancelBackup first, then 1,
		 * 2 and 3 call scheduleBackup with 1, 7 and 30, so choosing "2" cancels and then schedules
		 * with 7. Returning true lets the list store the new value.
		 */
		@Override
		public final boolean onPreferenceChange(
				Preference preference, Object newValue) {

			boolean consumed = false;

			if (preference == schedulePreference) {

				consumed = true;

				int index = Integer.valueOf((String) newValue);

				if (index == 0) {
					Log.e("1", "cache 1 day");
					BackupManager.cancelBackup(activity);
				} else if (index == 1) {

					Log.e("1", "cache 1 day");
					BackupManager.cancelBackup(activity);
					BackupManager.scheduleBackup(1, activity);
				} else if (index == 2) {

					BackupManager.cancelBackup(activity);
					BackupManager
							.scheduleBackup(7, activity);
				} else if (index == 3) {

					BackupManager.cancelBackup(activity);
					BackupManager.scheduleBackup(30,
							activity);
				}
			}
			return consumed;
		}

		@Override
		public final boolean onPreferenceClick(
				Preference preference) {

			// Copies the checkbox state into check_app2sd in the "notify" file. commit writes
			// synchronously before the method returns true.
			if (preference == suggestPreference) {

				boolean shouldSuggestApp2SD = suggestPreference.isChecked();

				SharedPreferences prefs = activity.getSharedPreferences(
						"notify", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("check_app2sd", shouldSuggestApp2SD);
				editor.commit();
				return true;
			}

			if (preference == themePreference) {
				final FragmentManager fm = getActivity()
						.getSupportFragmentManager();

				// Added to the back stack so the activity's onBackPressed can pop back to this
				// list.
				fm.beginTransaction()
						.replace(R.id.container, new ThemePreferenceFragment())
						.addToBackStack(null)
						.commit();

			}

			else if (preference == scanPathPreference) {
				// Before KitKat, the app's own folder dialog calls back onDirectorySelected. From
				// KitKat on, the system tree picker is used, and its result arrives in
				// onActivityResult with request code 42. Any exception, such as no activity
				// handling the intent, is only logged.
				if (!DeviceUtils.hasKitKat()) {
					new StorageAccess.StorageAccessDialog(
							(SettingsActivity) activity).show();

				} else if (DeviceUtils.hasKitKat()) {
					try {
						startActivityForResult(
								new Intent(
										"android.intent.action.OPEN_DOCUMENT_TREE"),
								42);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Stays false for every preference handled below; only the suggest checkbox returned
			// true above.
			boolean consumed = false;

			if (preference == recPreference) {
				SettingsActivity.shareApp(activity);

			} else if (preference == morePreference) {
				SettingsActivity.showMoreApps(activity);
			} else if (preference == freePreference) {
				SettingsActivity.sendFeedback(activity);
			}

			return consumed;
		}

		@TargetApi(11)
		@Override
		public final void onActivityResult(int requestCode,
				int resultCode, Intent data) {
			// Turns the picked document tree into a file path. The tree id is split at ':' into a
			// volume and a subpath, so "primary:Backups" gives the subpath "Backups".
			if (requestCode == 42) {

				if (resultCode == RESULT_OK) {

					if (data != null) {
						final Uri treeUri = data.getData();

						// Keeps only the read and write grants from the result so
						// takePersistableUriPermission can keep access after a restart. If it is
						// refused, nothing is saved.
						final int takeFlags = data.getFlags()
								& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						try {
							activity.getContentResolver()
									.takePersistableUriPermission(treeUri,
											takeFlags);
						} catch (SecurityException e) {
							e.printStackTrace();
							return;
						}

						String id = treeUri.getLastPathSegment();

						id = id != null ? id : "";
						Log.e("URI", id);

						String[] split = id.split(":");
						int length = split.length;
						// An id with no ':', such as a bare "primary", means the volume root, so
						// the subpath is empty.
						final String subpath = (length == 1 ? "" : split[1]);

						// this subpath including slashes(/)
						System.out.println(subpath);

						final DocumentFile pickedDir = DocumentFile
								.fromTreeUri(activity, treeUri);

						// A null DocumentFile shows a toast and leaves the stored path unchanged.
						if (pickedDir == null) {
							ToastUtils.showToast(activity,
									R.string.invalid_path_selected);
						} else if ("com.android.externalstorage.documents"
								.equals(treeUri.getAuthority())) {

							// On the external storage provider, the primary volume maps to the
							// device's external storage directory, so "primary:Backups" gives that
							// directory plus /Backups. Any other volume needs a saved sdcard root.
							final String newpath;

							// if this partition is primary
							if ("primary"
									.equalsIgnoreCase(split[0])) {
								if (length == 1) {
									newpath = Environment
											.getExternalStorageDirectory()
											.toString();
								} else {
									newpath = Environment
											.getExternalStorageDirectory()
											+ File.separator + split[1];
								}
							} else {

								AppPrefs.getInstance(activity);
								String sdcardroot = AppPrefs.getSdCardRoot(activity);

								// With no saved root, a dialog asks for one and this method
								// returns at once. The OK handler then repeats the path build,
								// comparison, save and move on its own.
								if (sdcardroot == null) {
									Log.e("newpath", "null");

									final View v = LayoutInflater
											.from(activity)
											.inflate(
													R.layout.backuppathdialog,
													null);

									AlertDialog.Builder builder = new AlertDialog.Builder(
											activity);

									builder.setTitle("External Sdcard Root Directory:");
									builder.setMessage("Please Enter external sdcard root directory, as app couldnt find the external sdcard root path, and notthe whole path. For Ex:-/storage/sdcard1");

									builder.setView(v);

									final EditText text = (EditText) v
											.findViewById(R.id.backuptext);

									builder.setPositiveButton(
											R.string.alert_dialog_ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													String oldpath;
													String rootpath = text
															.getText()
															.toString();

													if (rootpath != null) {

														String newpath;
														File root = new File(
																rootpath);

														// only accept an existing
														// directory as the external
														// sdcard root
														if (root.exists()
																&& root.isDirectory()) {

															AppPrefs.getInstance(activity);
															AppPrefs.setSdCardRoot(
																	rootpath,
																	activity);

															// Avoids a doubled separator: root /storage/sdcard1
															// with subpath Apps gives /storage/sdcard1/Apps. The
															// root was saved just above, so later picks skip
															// this dialog.
															if (rootpath
																	.endsWith(File.separator)) {
																newpath = rootpath
																		+ subpath;
															} else {
																newpath = rootpath
																		+ File.separator
																		+ subpath;

															}

															AppPrefs.getInstance(activity);
															oldpath = AppPrefs.getBackupPath(activity);
															if (oldpath == null)
																oldpath = "";

															// so it will
															// not start
															// copying if
															// the
															// newpath is
															// same as
															// oldpath
															if (!newpath
																	.equalsIgnoreCase(oldpath)) {

																if (pickedDir
																		.exists()
																		&& pickedDir
																				.canRead()
																		&& pickedDir
																				.canWrite()) {
																	// if
																	// this
																	// partition
																	// is
																	// writable
																	// to
																	// us

																	AppPrefs.getInstance(activity);
																	AppPrefs.setBackupPath(
																			newpath,
																			activity);
																	AppPrefs.getInstance(activity);
																	AppPrefs.setTreeUri(
																			treeUri,
																			activity);

																	((SettingsActivity) activity)
																			.moveApps(
																					oldpath,
																					newpath);
																} else {
																	// show
																	// an
																	// error
																	// as
																	// this
																	// is
																	// not
																	// writable
																	// for
																	// us
																	BackupManager
																			.showPathErrorDialog(
																					newpath,
																					activity);
																}
															}

														} else
															ToastUtils.showToast(
																	activity,
																	R.string.invalid_path_selected);
													} else {
														ToastUtils
																.showToast(
																		activity,
																		R.string.invalid_path_selected);
													}

												}
											});

									builder.setNegativeButton(
											R.string.alert_dialog_cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});

									builder.create();
									builder.show();

									return;

								} else {
									// A saved root is joined with the subpath the same way as in
									// the dialog, with no prompt.
									if (sdcardroot
											.endsWith(File.separator)) {
										newpath = sdcardroot + subpath;
									} else {
										newpath = sdcardroot
												+ File.separator
												+ subpath;

									}
								}
							}

							AppPrefs.getInstance(activity);
							String oldpath = AppPrefs.getBackupPath(activity);
							if (oldpath == null)
								oldpath = "";

							// so it will not start copying if the newpath is
							// same as oldpath
							if (newpath != null
									&& !newpath.equalsIgnoreCase(oldpath)) {
								System.out.println(""
										+ pickedDir.exists()
										+ pickedDir.canRead()
										+ pickedDir.canWrite());

								// The tree URI is saved along with the path, so MoveTask writes
								// through the document provider instead of the plain file path.
								if (pickedDir.exists()
										&& pickedDir.canRead()
										&& pickedDir.canWrite()) {
									// if this partition is writable to us

									AppPrefs.getInstance(activity);
									AppPrefs.setBackupPath(newpath, activity);
									AppPrefs.getInstance(activity);
									AppPrefs.setTreeUri(treeUri, activity);
									((SettingsActivity) activity)
											.moveApps(oldpath, newpath);
								} else {
									// show an error as this is not
									// writable for us
									BackupManager.showPathErrorDialog(
											newpath, activity);
								}
							}
						} else {
							// For any other provider, the subpath is resolved against the primary
							// external storage root, so an id ending in ":Docs" gives that root
							// plus /Docs.
							String rootPath = Environment
									.getExternalStorageDirectory()
									.toString();

							final String newpath;
							if (rootPath.endsWith(File.separator))
								newpath = rootPath + subpath;
							else
								newpath = rootPath + File.separator
										+ subpath;

							AppPrefs.getInstance(activity);
							String oldpath = AppPrefs.getBackupPath(activity);
							if (oldpath == null)
								oldpath = "";

							// so it will not start copying if the newpath is
							// same as oldpath
							if (!newpath.equalsIgnoreCase(oldpath)) {
								System.out.println(""
										+ pickedDir.exists()
										+ pickedDir.canRead()
										+ pickedDir.canWrite());

								if (pickedDir.exists()
										&& pickedDir.canRead()
										&& pickedDir.canWrite()) {
									// if this partition is writable to us

									AppPrefs.getInstance(activity);
									// As in the externalstorage branch, the picked tree is stored
									// with the path, so MoveTask writes into this folder.
									AppPrefs.setBackupPath(newpath, activity);
									AppPrefs.setTreeUri(treeUri, activity);
									((SettingsActivity) activity)
											.moveApps(oldpath, newpath);
								} else {
									// show an error as this is not
									// writable for us
									BackupManager.showPathErrorDialog(
											newpath, activity);
								}
							}
						}

					}
				}

			}

		}
	}
}
