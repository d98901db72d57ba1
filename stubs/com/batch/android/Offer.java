/*
 * Stand-in for the Batch promo-code service (not served by any registry): a redeemed offer.
 */
package com.batch.android;

public final class Offer {
}
