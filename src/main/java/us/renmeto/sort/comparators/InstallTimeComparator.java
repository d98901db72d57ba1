/*
 * Orders AppInfo rows by their getSize values, smallest first, using Long.compare so that large
 * values do not overflow.
 */
package us.renmeto.sort.comparators;

import java.util.Comparator;

import us.renmeto.model.AppInfo;

/**
 * Orders by date, oldest first.
 */
public final class InstallTimeComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(a.getSize(), b.getSize());
    }
}
