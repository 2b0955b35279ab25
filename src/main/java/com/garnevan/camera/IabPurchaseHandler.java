/*
 * Handles the result of an in-app purchase started from SettingActivity. If the billing helper has
 * been disposed or the result failed, it only shows a toast. On success it sets MainActivity's
 * static premium flag, refreshes the options menu, turns on the physical-button switch and thanks
 * the user.
 */
package com.garnevan.camera;

import android.widget.Toast;

import com.garnevan.camera.billing.BillingResult;
import com.garnevan.camera.billing.IabPurchase;
import com.garnevan.camera.billing.OnIabPurchaseListener;

class IabPurchaseHandler implements OnIabPurchaseListener {
    final SettingActivity activity;

    IabPurchaseHandler(SettingActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, IabPurchase info) {
        // the billing helper was disposed of in the meantime
        if (activity.billingHelper == null) {
            Toast.makeText(activity.getApplicationContext(), R.string.iab_service_was_not_setup, Toast.LENGTH_LONG).show();
        } else if (result.isFailure()) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.iab_error), Toast.LENGTH_LONG).show();
        } else {
            // The flag is set first so that any later premium check in the settings sees the new
            // state.
            MainActivity.setPremiumUser(true);
            activity.invalidateOptionsMenu();
            activity.settingsFragment.setPhysicalButtonChecked(true);
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.toast_thanks_for_donation), Toast.LENGTH_LONG).show();
        }
    }
}
