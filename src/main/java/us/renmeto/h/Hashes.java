/*
 * Formats epoch milliseconds as a medium-length date in the device's default locale and time zone,
 * for display in list rows.
 */
package us.renmeto.h;

import java.text.DateFormat;
import java.util.Date;

/**
 * Text helpers for the list rows.
 */
public final class Hashes {

    /**
     * The date shown in a row, from milliseconds since the epoch.
     */
    public static String formatDate(long ms) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(ms));
    }
}
