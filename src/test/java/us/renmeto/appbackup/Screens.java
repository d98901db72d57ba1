package us.renmeto.appbackup;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import us.lanlelin.backup.AppListFragment;
import us.lanlelin.backup.BackupFragment;

/**
 * Test helpers: installed packages with real APK files, and the main screen once its lists have
 * loaded.
 */
final class Screens {

    /**
     * Runs the main looper until the condition holds; loaders and tasks finish on other threads.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int n = 0; n < 500; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Like waitFor, drawing the view each time: a drawer slides only while it is drawn.
     */
    static void waitDrawn(android.view.View root, BooleanSupplier condition) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            root.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /**
     * Installs a package whose APK is a file with the given bytes.
     */
    static PackageInfo install(String packageName, String label, String version, int code,
                               boolean system, byte[] apk) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.versionCode = code;
        info.lastUpdateTime = code * 1000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = file.getPath();
        info.applicationInfo.publicSourceDir = file.getPath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * The app's own packaged resources: a real archive that the package manager reads.
     */
    static File appArchive() {
        return new File("target/appbackup.ap_");
    }

    static ActivityController<MainActivity> launchMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitFor(() -> backupTab(activity) != null && restoreTab(activity) != null
                && backupTab(activity).recyclerView.getAdapter() != null
                && restoreTab(activity).recyclerView.getAdapter() != null);
        return controller;
    }

    static AppListFragment backupTab(MainActivity activity) {
        return (AppListFragment) find(activity, AppListFragment.class);
    }

    static BackupFragment restoreTab(MainActivity activity) {
        return (BackupFragment) find(activity, BackupFragment.class);
    }

    private static Object find(MainActivity activity, Class<?> type) {
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    static RecyclerView list(MainActivity activity, boolean backupTab) {
        return backupTab ? backupTab(activity).recyclerView : restoreTab(activity).recyclerView;
    }
}
