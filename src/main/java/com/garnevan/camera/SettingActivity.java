/*
 * Shows the settings fragment as the whole screen and, at the same time, binds the billing helper
 * so the options menu can start a premium purchase. Setup answers go to SettingSetupHandler. The
 * static billingReady flag decides whether tapping the menu item starts the purchase or only shows
 * a toast, and onDestroy disposes of the helper.
 */
package com.garnevan.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.garnevan.camera.billing.IabHelper;

/**
 * Hosts the settings screen and offers premium in its options menu until it is bought.
 */
public class SettingActivity extends Activity {
    /**
     * Static, so it outlives this activity instance; it is read on each menu tap to choose between
     * the purchase flow and the toast.
     */
    static boolean billingReady;
    IabHelper billingHelper;
    SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();

        billingHelper = new IabHelper(this);
        billingHelper.startSetup(new SettingSetupHandler(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The premium item is added only for non-premium users, so once premium is bought it is
        // gone the next time the menu is built.
        if (!MainActivity.isPremiumUser()) {
            menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.buy_premium);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu.FIRST is the id given to the premium item in onCreateOptionsMenu; any other item
        // gets the default handling.
        if (item.getItemId() != Menu.FIRST) {
            return super.onOptionsItemSelected(item);
        }
        if (billingReady) {
            billingHelper.launchPurchaseFlow(this, getString(R.string.sku_premium), new IabPurchaseHandler(this));
        } else {
            Toast.makeText(this, R.string.iab_service_was_not_setup, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dispose unbinds and drops the service, so billing answers that arrive after this are
        // ignored.
        billingHelper.dispose();
        billingHelper = null;
    }
}
