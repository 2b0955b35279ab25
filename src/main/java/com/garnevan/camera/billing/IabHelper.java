/*
 * Binds the Play billing service, checks that it supports in-app billing, then answers inventory
 * queries and purchase requests through it. startSetup must come first, because service only
 * becomes non-null in onServiceConnected; while it is null, queries and purchases report
 * BILLING_UNAVAILABLE. Inventory queries are posted to the main-thread handler and run there by
 * InventoryQuery, which skips the work once bound is false. The purchase flow runs synchronously
 * on the caller's thread. dispose clears bound and service, so late connections and queued queries
 * are dropped.
 */
package com.garnevan.camera.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the Play billing service and runs its calls. Listeners are called on the main
 * thread.
 */
public class IabHelper implements ServiceConnection {
    /**
     * Response codes as the service returns them; BillingResult treats only OK as success.
     */
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ERROR = 6;
    static final String ITEM_TYPE_INAPP = "inapp";

    final Context context;
    /**
     * Posting to the main looper puts inventory results on the main thread, whichever thread asked
     * for them.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    BillingService service;
    BillingSetupListener setupListener;
    /**
     * True while a bind is in effect; onServiceConnected and InventoryQuery both check it, so work
     * arriving after dispose is dropped.
     */
    boolean bound;

    public IabHelper(Context context) {
        // The application context is kept so the binding is not tied to the calling activity's
        // context.
        this.context = context.getApplicationContext();
    }

    /**
     * Binds the billing service; the listener hears whether it connected and supports billing.
     */
    public void startSetup(BillingSetupListener listener) {
        setupListener = listener;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to the Play Store package makes the bind reach only that app's
        // service.
        intent.setPackage("com.android.vending");
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        // When the bind cannot start, no connection callback will come, so the listener is told at
        // once.
        if (!bound) {
            listener.onIabSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // disposed in the meantime
        if (!bound) return;
        // The service is used as a local interface; a null binder, or one without that interface,
        // leaves service null.
        service = binder == null ? null : (BillingService) binder.queryLocalInterface(BillingService.DESCRIPTOR);
        if (service == null) {
            setupListener.onIabSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "No billing service"));
        } else if (service.isBillingSupported(context.getPackageName()) != OK) {
            service = null;
            setupListener.onIabSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing not supported"));
        } else {
            setupListener.onIabSetupFinished(new BillingResult(OK, "Setup successful"));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Later calls report BILLING_UNAVAILABLE until a new connection arrives.
        service = null;
    }

    /**
     * Posts a query of the owned purchases (and, if asked, the details of them and of moreSkus);
     * the listener gets the resulting Inventory.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, BillingListener listener) {
        handler.post(new InventoryQuery(this, querySkuDetails, moreSkus, listener));
    }

    /**
     * Fills inventory in two steps: the owned purchases, then, if asked, the details of the owned
     * SKUs plus moreSkus in one request. Any non-OK response code is returned as it is and stops
     * the query, leaving the inventory partly filled; JSON that cannot be parsed becomes ERROR.
     */
    BillingResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) {
        if (service == null) return new BillingResult(BILLING_UNAVAILABLE, "Billing service not connected");
        try {
            Bundle owned = service.getPurchases(context.getPackageName());
            int response = owned.getInt(BillingService.RESPONSE_CODE);
            if (response != OK) return new BillingResult(response, "Purchases not listed");
            for (String json : owned.getStringArrayList(BillingService.INAPP_PURCHASE_DATA_LIST)) {
                inventory.addPurchase(new IabPurchase(ITEM_TYPE_INAPP, json));
            }
            if (querySkuDetails) {
                // Details are requested for every owned in-app SKU as well as the extra ones: with
                // one owned and two extra, ITEM_ID_LIST has three entries. The list is not
                // deduplicated here.
                ArrayList<String> skus = new ArrayList<String>(inventory.getSkusOfType(ITEM_TYPE_INAPP));
                if (moreSkus != null) skus.addAll(moreSkus);
                Bundle request = new Bundle();
                request.putStringArrayList(BillingService.ITEM_ID_LIST, skus);
                Bundle details = service.getSkuDetails(context.getPackageName(), request);
                response = details.getInt(BillingService.RESPONSE_CODE);
                if (response != OK) return new BillingResult(response, "SKU details not listed");
                for (String json : details.getStringArrayList(BillingService.DETAILS_LIST)) {
                    inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
                }
            }
        } catch (JSONException e) {
            return new BillingResult(ERROR, "Bad JSON from billing service");
        }
        return new BillingResult(OK, "Inventory refreshed");
    }

    /**
     * Buys sku; the listener gets the purchase when it was paid, a failure otherwise.
     */
    public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseListener listener) {
        if (service == null) {
            listener.onPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service not connected"), null);
            return;
        }
        Bundle answer = service.getBuyIntent(activity.getPackageName(), sku);
        int response = answer.getInt(BillingService.RESPONSE_CODE);
        // The purchase JSON is parsed only when the code is OK; a missing string or unparsable
        // JSON leaves purchase null.
        String json = answer.getString(BillingService.INAPP_PURCHASE_DATA);
        IabPurchase purchase = null;
        try {
            if (response == OK && json != null) purchase = new IabPurchase(ITEM_TYPE_INAPP, json);
        } catch (JSONException e) {
            // unreadable purchase data: reported as a failure below
        }
        if (purchase == null) {
            // An OK code without usable purchase data is reported as ERROR, so the listener never
            // sees success with a null purchase; other codes pass through unchanged.
            listener.onPurchaseFinished(new BillingResult(response == OK ? ERROR : response, "Purchase not completed"), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(OK, "Purchase successful"), purchase);
        }
    }

    /**
     * Unbinds the service; later answers are dropped.
     */
    public void dispose() {
        // Unbinding only when bound avoids unbinding a connection that was never made; clearing
        // bound also makes a connection that arrives later return early.
        if (bound) context.unbindService(this);
        bound = false;
        service = null;
    }
}
