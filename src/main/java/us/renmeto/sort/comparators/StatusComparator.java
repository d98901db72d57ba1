/*
 * Orders rows whose isHidden is false before hidden rows, because Boolean.compare places false
 * ahead of true.
 */
package us.renmeto.sort.comparators;

import java.util.Comparator;

import us.renmeto.model.AppInfo;

/**
 * Puts rows without a matching backup or install (not hidden) first.
 */
public final class StatusComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Boolean.compare(a.isHidden(), b.isHidden());
    }
}
