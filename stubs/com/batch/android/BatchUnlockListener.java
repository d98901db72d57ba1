/*
 * Stand-in for the Batch promo-code service (not served by any registry).
 */
package com.batch.android;

public interface BatchUnlockListener {
    void onRedeemAutomaticOffer(Offer offer);
}
