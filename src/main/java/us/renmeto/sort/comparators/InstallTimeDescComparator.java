/*
 * Orders AppInfo rows by their getSize values, largest first, because the arguments to
 * Long.compare are swapped.
 */
package us.renmeto.sort.comparators;

import java.util.Comparator;

import us.renmeto.model.AppInfo;

/**
 * Orders by date, newest first.
 */
public final class InstallTimeDescComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(b.getSize(), a.getSize());
    }
}
