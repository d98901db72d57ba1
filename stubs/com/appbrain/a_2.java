/*
 * Stand-in for the AppBrain ad SDK (not served by any registry): ad placements.
 */
package com.appbrain;

public final class a_2 {
    public static final a_2 e = new a_2();
}
