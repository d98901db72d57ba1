/*
 * Hosts the main screen: a navigation drawer plus two tabs, the app list used for backup and the
 * restore list. Options-menu and drawer actions open settings, store pages, a feedback mail
 * chooser or sibling apps. A Batch session follows the activity lifecycle and also redeems promo
 * codes. A successful redemption stores the "proversion" flag in AppPrefs, which decides whether
 * the interstitial is loaded in onCreate, whether the exit ad appears in onBackPressed, and how
 * the gopro and unlock_pro items behave. initAppLoader and restartAppLoader drive a single
 * AppListLoader under id 1, and its completion only triggers a REFRESH_APPS broadcast.
 */
package us.renmeto.appbackup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.appbrain.AdId;
import com.appbrain.AppBrain;
import com.appbrain.InterstitialBuilder;
import com.batch.android.Batch;
import com.batch.android.BatchCodeListener;
import com.batch.android.BatchUnlockListener;
import com.batch.android.CodeErrorInfo;
import com.batch.android.FailReason;
import com.batch.android.Offer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.List;

import us.lanlelin.backup.AppListFragment;
import us.lanlelin.backup.BackupFragment;
import us.lanlelin.loader.AppListLoader;
import us.lanlelin.utils.AppPrefs;
import us.renmeto.AppStartupHelper;
import us.renmeto.NewAppDialog;
import us.renmeto.PromoHelper;
import us.renmeto.activities.MaterialTabsDrawerActivity;
import us.renmeto.callbacks.Marker;
import us.renmeto.fragments.NavigationDrawerFragment;
import us.renmeto.helpers.AppLauncher;
import us.renmeto.helpers.DialogCallbacks;
import us.renmeto.image.DeviceUtils;
import us.renmeto.model.AppInfo;

public class MainActivity extends MaterialTabsDrawerActivity
        implements LoaderManager.LoaderCallbacks, BatchUnlockListener,
        Marker, NavigationDrawerFragment.NavigationDrawerCallbacks{

	/**
	 * Shared by initAppLoader, restartAppLoader and onCreateLoader, so every call targets the same
	 * loader slot in the LoaderManager.
	 */
	private int loaderId = 1;
	private boolean firstLaunch = true;
	/**
	 * Assigned only when the "proversion" flag is false in onCreate, so it stays null for pro
	 * users.
	 */
	private InterstitialAd adInterstitial;;

	/**
	 * The loaded list itself is ignored; a REFRESH_APPS broadcast carrying an empty "pkgname"
	 * extra is sent instead, leaving any refresh to its receivers.
	 */
	@Override
	public void onLoadFinished(Loader arg0, Object arg1) {
		final Intent intent = new Intent("REFRESH_APPS");
		intent.putExtra("pkgname", "");
		sendBroadcast(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        final String[] drawerItems = getResources().getStringArray(R.array.drawer_array);


        // The two arrays differ only in their last three entries. Their order must match
        // R.array.drawer_array and the positions handled in onNavigationDrawerItemSelected, where
        // index 5 is settings, 6 is rating and 7 is feedback.
        int[] drawerIcons;
        if (isDarkTheme()) {
            drawerIcons = new int[]{R.drawable.ic_launcher_appsaver, R.drawable.ic_launcher_file_manager, R.drawable.ic_launcher_app2sd,
                    R.drawable.ic_launcher_taskiller, R.drawable.ic_launcher_appshare,
                    R.drawable.ic_settings_light, R.drawable.ic_menu_star, R.drawable.ic_menu_help_white};
        } else {
            drawerIcons = new int[]{R.drawable.ic_launcher_appsaver, R.drawable.ic_launcher_file_manager, R.drawable.ic_launcher_app2sd,
                    R.drawable.ic_launcher_taskiller, R.drawable.ic_launcher_appshare,
                    R.drawable.ic_menu_settings, R.drawable.ic_menu_rate, R.drawable.ic_menu_help};
        }

        setupDrawer(drawerIcons, drawerItems);
		setFragmentListener(this);


		// Tabs appear in the order they are added: Backup (AppListFragment) first, then Restore
		// (BackupFragment).
		addFragment(AppListFragment.class, getResources().getString(R.string.Backup));
        addFragment(BackupFragment.class, getResources().getString(R.string.restore));
        setupViewPager();

		AppBrain.init(this);

		if (DeviceUtils.shouldForceOverflowMenu()) {
			// Pretend there is no hardware menu key so the overflow button is shown
			try {
				ViewConfiguration config = ViewConfiguration.get(MainActivity.this);
				// sHasPermanentMenuKey is a private field of ViewConfiguration, reached through
				// reflection. A missing field or access failure falls into the empty catch and
				// leaves the default menu behaviour. onKeyUp pairs with this by opening the
				// options menu when the hardware key is released.
				Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			} catch (Exception e) {
			}
		}

        NewAppDialog.show(this, "Download our New App,Makes File Management a Simple and Beautiful Experience", new DialogCallbacks.DialogButtonListener() {
            @Override
            public final void onButtonClicked(DialogAction which) {
                switch (which) {
                    default:
                        return;
                    case POSITIVE:

                        break;
                    case NEGATIVE:

                        break;
                }
            }
        });
		AppStartupHelper.init(MainActivity.this);
		PromoHelper.checkProApp(this, "us.renmeto.appbackuppro");

		// Ads are set up only when the "proversion" flag is false at the time the activity is
		// created.
		if (!AppPrefs.getInstance(this).getBoolean("proversion", false)) {

			adInterstitial = new InterstitialAd(this);
			adInterstitial.setAdUnitId("YOUR_AD_UNIT_ID");
			AdRequest adRequest = new AdRequest.Builder().build();
			adInterstitial.loadAd(adRequest);
			adInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {

				}

				@Override
				public void onAdFailedToLoad(final int responseCode) {
				}

				@Override
				public void onAdClosed() {

				}
			});

		}

	}



	@Override
	public void onStart() {
		super.onStart();
		// The unlock listener is registered before Batch.onStart, so this activity is in place to
		// receive unlock callbacks for the session being started. onStop, onDestroy and
		// onNewIntent forward the matching events to Batch.
		Batch.Unlock.setUnlockListener(this);
		Batch.onStart(this);
	}

	@Override
	protected void onStop() {
		// Batch is stopped before the superclass, the reverse of onStart, where it starts after
		// it.
		Batch.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Batch.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Batch.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onRedeemAutomaticOffer(Offer offer) {
	}



	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Every item handled here returns true; only unknown ids fall through to the superclass
		// result.
		boolean ret = true;
		switch (item.getItemId()) {
			
			case R.id.freeapp:
				startActivity(new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("market://details?id=" + MainActivity.this.getPackageName())));
				break;
			case R.id.setting:


				startActivity(
						new Intent(MainActivity.this, SettingsActivity.class));





				break;
			// Shows a dialog with one text field, reusing the backup-path dialog layout, and
			// redeems the entered text with Batch. Success sets "proversion" to true, which the
			// ad, exit and menu checks in this class read afterwards.
			case R.id.unlock_pro:
				if (AppPrefs.getInstance(this).getBoolean("proversion", false)) {
					Toast.makeText(this, "You already have all Pro features unlocked", Toast.LENGTH_SHORT).show();

				} else {

					final Theme dialogStyle;
					if (isDarkTheme()) {
						dialogStyle = Theme.DARK;
					} else { dialogStyle = Theme.LIGHT; }


					final
					LayoutInflater inflater = (LayoutInflater) getSystemService
							(Context.LAYOUT_INFLATER_SERVICE);
					View v = inflater.inflate(R.layout.backuppathdialog, null, false);

					final EditText text = (EditText) v.findViewById(R.id.backuptext);
					text.setHint("Enter Promo Code");

					MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title(R.string.unlock_pro)
							.customView(v, false).positiveText(R.string.unlock).negativeText(R.string.cancel).theme(dialogStyle)
							.callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public final void onPositive(MaterialDialog dialog) {

                                    // The code is sent exactly as typed, without trimming, and the
                                    // outcome comes back through one of the two listener methods
                                    // below.
                                    Batch.Unlock.redeemCode(text.getText().toString(),
                                            new BatchCodeListener() {
                                                @Override
                                                public final void onRedeemCodeSuccess(final String code, final Offer offer) {
                                                    //The code has been redeemed.
                                                    AppPrefs.getInstance(MainActivity.this).setBoolean("proversion", true);
                                                    final MaterialDialog.Builder builder = new MaterialDialog.Builder
                                                            (MainActivity.this).title("Congratulations!").content("You have unlocked Pro features")
                                                            .negativeText
                                                                    ("Hurray!").
                                                                    callback(new MaterialDialog.ButtonCallback() {
                                                                        @Override
                                                                        public final void onNegative(MaterialDialog dialog) {

                                                                        }
                                                                    });
                                                    builder.build().show();

                                                }

                                                @Override
                                                public final void onRedeemCodeFailed(final String code, final FailReason reason, final CodeErrorInfo errorInfo) {

                                                    // The FailReason's toString text becomes the body of
                                                    // the failure dialog.
                                                    final MaterialDialog.Builder builder = new MaterialDialog.Builder
                                                            (MainActivity.this).title("Unable to unlock Pro features").content(reason.toString())
                                                            .negativeText
                                                                    ("OK!").
                                                                    callback(new MaterialDialog.ButtonCallback() {
                                                                        @Override
                                                                        public final void onNegative(MaterialDialog dialog) {

                                                                        }
                                                                    });
                                                    builder.build().show();

                                                }
                                            });
                                }

                                @Override
                                public final void onNegative(MaterialDialog dialog) {



                                }

                            });




					builder.show();
				}


				break;


			case R.id.more:
				Intent intent= new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=exampledev"));
				startActivity(intent);
				break;
			case R.id.gopro:
				if (!AppPrefs.getInstance(this).getBoolean("proversion", false)) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// The pro package name is this package name plus "pro". For example,
					// us.renmeto.appbackup becomes us.renmeto.appbackuppro, the same name passed to
					// checkProApp in onCreate.
					i.setData(Uri.parse("market://details?id=" + this.getPackageName() + "pro"));
					startActivity(i);

				} else {
					Toast.makeText(this, "You already have all Pro features unlocked", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.rate:


				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=" + this.getPackageName()));
				startActivity(i);






				break;
			case R.id.quit:
				// finish closes the activity and System.exit(0) then ends the whole process, so
				// the break below is not reached.
				finish();
				System.exit(0);


				break;
			default: {
				ret = super.onOptionsItemSelected(item);
			}
		}
		return ret;
	}

	/**
	 * initLoader reuses an existing loader with this id together with its last result. Use
	 * restartAppLoader to discard that loader and build a fresh AppListLoader.
	 */
	public void initAppLoader() {
		LoaderManager lm = getSupportLoaderManager();
		lm.initLoader(this.loaderId, null, this);
	}


	 @Override
	 public void onNavigationDrawerItemSelected(int position) {


        // Position 0, the first drawer entry, has no case here, so choosing it does nothing in
        // this method. Positions 1 to 4 open other apps through AppLauncher, and 5 to 7 open
        // settings, this app's store page and a feedback mail chooser.
        switch (position) {
            case 1:
                AppLauncher.launchApp(this, "com.tools.apps.filemanager");
                break;
            case 2:
                AppLauncher.launchApp(this, "us.renmeto.app2sdappmgr");

                break;
            case 3:
                AppLauncher.launchApp(this, "us.renmeto.materialtaskiller");

                break;
            case 4:
                AppLauncher.launchApp(this, "us.renmeto.appshare");

                break;
            case 5:
                startActivity(new Intent(this, SettingsActivity.class));

                break;
            case 6:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                break;
            case 7:
                Intent mail = new Intent(android.content.Intent.ACTION_SEND);
                mail.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                mail.putExtra(Intent.EXTRA_SUBJECT, "Feedback for");
                mail.setType("text/html");
                mail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(mail, "Send mail"));


                break;
        }


	}

	@Override
	public void onResume() {
		super.onResume();
	}



	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		boolean ret = true;

		// A released MENU key opens the options menu and consumes the event only when the overflow
		// menu is forced (see onCreate). Every other key goes to the superclass.
		if (DeviceUtils.shouldForceOverflowMenu() && event.getAction() == KeyEvent.ACTION_UP
				&& keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;

	}

	@Override
	public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
		// The id argument is not used; the loader is always built with loaderId, the only id this
		// class registers.
		Loader<List<AppInfo>> loader = new AppListLoader(this, this.loaderId);
		return loader;
	}

	@Override
	public void onLoaderReset(Loader arg0) { }


	@Override
	public void onBackPressed() {
		// Pro users get the normal back behaviour. Others are shown the exit interstitial, and
		// show returns false when no ad is displayed. Only in that case does back run normally;
		// otherwise the activity is handed to setFinishOnExit and back is not handled here.
		if (AppPrefs.getInstance(this).getBoolean("proversion", false)) {
			super.onBackPressed();
		} else {
			if (!InterstitialBuilder.create().setAdId(AdId.EXIT).setFinishOnExit(this).show(this)) {


				super.onBackPressed();
			}

		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// onBackPressed only exists from API level 5 (ECLAIR), so on older releases the first BACK
		// press (repeat count 0) calls it directly. The key event is still passed to the
		// superclass afterwards.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onPause() {
		super.onPause();

	}


	/**
	 * Unlike initAppLoader, this discards any existing loader under loaderId, so onCreateLoader
	 * runs again and a new load starts.
	 */
	public void restartAppLoader() {
		LoaderManager lm = getSupportLoaderManager();
		lm.restartLoader(this.loaderId, null, this);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// While the drawer is open no menu is inflated and only the title is shown. Otherwise the
		// home and views_as1 menus are both added, in that order.
		if (isDrawerOpen()) {
			showActionBarTitle();
		}else {
			getMenuInflater().inflate(R.menu.home, menu);

				getMenuInflater().inflate(R.menu.views_as1, menu);

			showActionBarTitle();
		}


		return super.onCreateOptionsMenu(menu);
	}

	private void showActionBarTitle() {
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}

}
