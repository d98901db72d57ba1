/*
 * Orders apps that are not installed before installed ones, because Boolean.compare places false
 * ahead of true.
 */
package us.renmeto.sort.comparators;

import java.util.Comparator;

import us.renmeto.model.AppInfo;

/**
 * Puts apps that are not installed first.
 */
public final class NotInstalledFirstComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Boolean.compare(a.isInstalled(), b.isInstalled());
    }
}
