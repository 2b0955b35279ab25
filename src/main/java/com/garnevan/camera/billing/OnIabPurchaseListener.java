package com.garnevan.camera.billing;

/**
 * Called on the main thread when a purchase flow ends; info is null unless the result is a
 * success.
 */
public interface OnIabPurchaseListener {
    void onPurchaseFinished(BillingResult result, IabPurchase info);
}
