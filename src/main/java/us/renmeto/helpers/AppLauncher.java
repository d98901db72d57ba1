/*
 * Builds and fires intents for one app: opening it, showing its store listing, sharing one or
 * several APK files by file Uri through a chooser, and running a web search. Every method starts
 * its activity on the given context at once and returns nothing. A missing handler reaches the
 * caller as ActivityNotFoundException.
 */
package us.renmeto.helpers;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.renmeto.model.AppInfo;

/**
 * Intents for an app: open it, its store page, its APK shared, a web search. AppInfo.getTitle()
 * holds the package name and getPath() the APK file.
 */
public final class AppLauncher {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Opens the app, or its store page when it is not installed.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and both cases fall back to the store page.
        if (intent == null) {
            viewApp(context, packageName);
        } else {
            context.startActivity(intent);
        }
    }

    public static void viewApp(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)));
    }

    public static void shareApp(Context context, AppInfo app) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(APK_TYPE);
        // The stream is the plain file Uri of the APK path, so the receiving app must be able to
        // read that file itself.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(app.getPath())));
        // The app's name becomes the chooser title.
        context.startActivity(Intent.createChooser(intent, app.getName()));
    }

    /**
     * Shares the APK files of the selected (favorite) apps in one send.
     */
    public static void shareApps(Context context, List<AppInfo> apps) {
        ArrayList<Uri> files = new ArrayList<>();
        for (AppInfo app : apps) {
            if (app.isFavorite()) {
                files.add(Uri.fromFile(new File(app.getPath())));
            }
        }
        // Sent even when no app is marked, in which case the stream list is empty.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(APK_TYPE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void searchWeb(Context context, String query) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        context.startActivity(intent);
    }
}
