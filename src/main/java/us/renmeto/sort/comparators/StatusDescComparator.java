/*
 * Orders hidden rows before the rest; Boolean.compare with swapped arguments places true ahead of
 * false.
 */
package us.renmeto.sort.comparators;

import java.util.Comparator;

import us.renmeto.model.AppInfo;

/**
 * Puts rows with a matching backup or install (hidden) first.
 */
public final class StatusDescComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Boolean.compare(b.isHidden(), a.isHidden());
    }
}
