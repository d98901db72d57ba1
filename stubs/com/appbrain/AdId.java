/*
 * Stand-in for the AppBrain ad SDK (not served by any registry): ad placements.
 */
package com.appbrain;

public final class AdId {
    public static final AdId EXIT = new AdId();
}
