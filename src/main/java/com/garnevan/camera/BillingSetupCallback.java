/*
 * Handles the end of in-app billing setup. If setup failed, or the activity has no billing helper,
 * it falls back to the activity's premium check. Otherwise it sets the shared billingReady flag
 * and starts an asynchronous inventory query for the activity's SKU list, whose result goes to the
 * activity's inventory listener.
 */
package com.garnevan.camera;

import android.util.Log;

import com.garnevan.camera.billing.BillingResult;
import com.garnevan.camera.billing.BillingSetupListener;

class BillingSetupCallback implements BillingSetupListener {
    final MainActivity activity;

    BillingSetupCallback(MainActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onIabSetupFinished(BillingResult result) {
        Log.d("Camera_MainActivity", "Setup finished.");
        if (!result.isSuccess()) {
            Log.i("Camera_MainActivity", "setupIAB failed");
            this.activity.checkPremiumUser();
        } else if (this.activity.billingHelper == null) {
            this.activity.checkPremiumUser();
        } else {
            // billingReady is static, so every MainActivity instance shares it, and only this
            // success path sets it.
            MainActivity.billingReady = true;
            Log.d("Camera_MainActivity", "Setup successful. Querying inventory.");
            this.activity.billingHelper.queryInventoryAsync(true, this.activity.skuList, this.activity.billingInventoryListener);
        }
    }
}
