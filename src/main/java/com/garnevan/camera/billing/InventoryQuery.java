package com.garnevan.camera.billing;

import java.util.List;

/**
 * Runs an inventory query on the main thread and hands its result to the listener.
 */
class InventoryQuery implements Runnable {
    final IabHelper helper;
    final boolean querySkuDetails;
    final List<String> moreSkus;
    final BillingListener listener;

    InventoryQuery(IabHelper helper, boolean querySkuDetails, List<String> moreSkus, BillingListener listener) {
        this.helper = helper;
        this.querySkuDetails = querySkuDetails;
        this.moreSkus = moreSkus;
        this.listener = listener;
    }

    @Override
    public void run() {
        // the helper was disposed of in the meantime
        if (!helper.bound) return;
        Inventory inventory = new Inventory();
        listener.onPurchaseResult(helper.queryInventory(inventory, querySkuDetails, moreSkus), inventory);
    }
}
