/*
 * Orders rows by getName without regard to case; a null name in the first argument throws a
 * NullPointerException.
 */
package us.renmeto.sort.comparators;

import java.util.Comparator;

import us.renmeto.model.AppInfo;

/**
 * Orders by name, A to Z, ignoring case.
 */
public final class NameComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo a, AppInfo b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
