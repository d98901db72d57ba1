/*
 * Orders installed apps before the others; Boolean.compare with swapped arguments sorts true ahead
 * of false.
 */
package us.renmeto.sort.comparators;

import java.util.Comparator;

import us.renmeto.model.AppInfo;

/**
 * Puts installed apps first.
 */
public final class InstalledFirstComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Boolean.compare(b.isInstalled(), a.isInstalled());
    }
}
