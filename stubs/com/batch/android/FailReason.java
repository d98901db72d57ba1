/*
 * Stand-in for the Batch promo-code service (not served by any registry): why a code was refused.
 */
package com.batch.android;

public enum FailReason {
    INVALID_CODE
}
