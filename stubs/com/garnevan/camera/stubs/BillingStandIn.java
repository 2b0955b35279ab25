package com.garnevan.camera.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.garnevan.camera.billing.BillingService;

import java.util.ArrayList;

/**
 * Stands in for the Play billing service (com.android.vending's in-app billing), which does not
 * exist under Robolectric: billing is supported, nothing is owned and a purchase goes unpaid,
 * unless a test calls setPaid(true) or addOwned(sku).
 */
public class BillingStandIn extends Binder implements BillingService {
    static boolean paid;
    static final ArrayList<String> owned = new ArrayList<String>();

    BillingStandIn() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Answers the billing service's bind intent with a fresh stand-in: not paid, nothing owned.
     */
    public static void install(Application app) {
        paid = false;
        owned.clear();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "BillingService"), new BillingStandIn());
    }

    /** From now on a purchase is paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** The user owns sku already. */
    public static void addOwned(String sku) {
        owned.add(sku);
    }

    private static String purchaseJson(String sku) {
        return "{\"productId\":\"" + sku + "\",\"orderId\":\"stand-in." + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"stand-in\"}";
    }

    private static Bundle answer(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, responseCode);
        return bundle;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int isBillingSupported(String packageName) {
        return 0;
    }

    @Override
    public Bundle getPurchases(String packageName) {
        ArrayList<String> data = new ArrayList<String>();
        for (String sku : owned) data.add(purchaseJson(sku));
        Bundle bundle = answer(0);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        return bundle;
    }

    @Override
    public Bundle getSkuDetails(String packageName, Bundle skus) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus.getStringArrayList(ITEM_ID_LIST)) {
            details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"$1.99\",\"title\":\"" + sku + "\"}");
        }
        Bundle bundle = answer(0);
        bundle.putStringArrayList(DETAILS_LIST, details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(String packageName, String sku) {
        // 1: the user did not pay
        if (!paid) return answer(1);
        owned.add(sku);
        Bundle bundle = answer(0);
        bundle.putString(INAPP_PURCHASE_DATA, purchaseJson(sku));
        return bundle;
    }
}
