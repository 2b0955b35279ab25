/*
 * Receives the billing setup result for SettingActivity. It sets the static
 * SettingActivity.billingReady flag only when setup succeeded and the activity still holds a
 * billing helper. A failure is only logged and leaves the flag unchanged.
 */
package com.garnevan.camera;

import android.util.Log;

import com.garnevan.camera.billing.BillingResult;
import com.garnevan.camera.billing.BillingSetupListener;

class SettingSetupHandler implements BillingSetupListener {
    final SettingActivity activity;

    SettingSetupHandler(SettingActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onIabSetupFinished(BillingResult result) {
        Log.d("Camera_SettingActivity", "Setup finished.");

        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Log.i("Camera_SettingActivity", "setupIAB failed");
        } else if (activity.billingHelper != null) {
            SettingActivity.billingReady = true;
            // IAB is fully set up.
        }
    }
}
