/*
 * Orders rows by getName, Z to A without regard to case, by swapping the arguments of
 * compareToIgnoreCase.
 */
package us.renmeto.sort.comparators;

import java.util.Comparator;

import us.renmeto.model.AppInfo;

/**
 * Orders by name, Z to A, ignoring case.
 */
public final class NameDescComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo a, AppInfo b) {
        return b.getName().compareToIgnoreCase(a.getName());
    }
}
