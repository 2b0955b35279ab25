package com.garnevan.camera;

import com.garnevan.camera.billing.BillingListener;
import com.garnevan.camera.billing.BillingResult;
import com.garnevan.camera.billing.Inventory;

/**
 * Decides premium from the inventory found at start; a failed query falls back to
 * checkPremiumUser.
 */
class BillingInventoryListener implements BillingListener {
    final MainActivity activity;

    BillingInventoryListener(MainActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onPurchaseResult(BillingResult result, Inventory inventory) {
        if (result.isFailure()) {
            this.activity.checkPremiumUser();
        } else {
            MainActivity.setPremiumUser(inventory.getPurchase(this.activity.getString(R.string.sku_premium)) != null);
        }
    }
}
