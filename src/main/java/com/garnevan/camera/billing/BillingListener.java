package com.garnevan.camera.billing;

/**
 * Callback for a billing operation, receiving its result together with the resulting inventory.
 */
public interface BillingListener {
	/**
     * Called with the result of a billing operation and the inventory it produced.
     *
     * @param result The result (success or failure) of the operation.
     * @param inventory The inventory holding the purchases and SKU details.
     */
    void onPurchaseResult(BillingResult result, Inventory inventory);
}
