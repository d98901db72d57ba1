/*
 * Stand-in for the Batch promo-code service (not served by any registry): details of a refusal.
 */
package com.batch.android;

public final class CodeErrorInfo {
}
