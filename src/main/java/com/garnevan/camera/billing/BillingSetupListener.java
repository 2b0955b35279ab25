package com.garnevan.camera.billing;

/**
 * Called on the main thread once the billing helper has connected to the billing service, or
 * failed to.
 */
public interface BillingSetupListener {
    void onIabSetupFinished(BillingResult result);
}
