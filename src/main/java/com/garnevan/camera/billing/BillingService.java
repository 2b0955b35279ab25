package com.garnevan.camera.billing;

import android.os.Bundle;
import android.os.IInterface;

/**
 * The calls the helper makes on the Play billing service, which the bound binder answers as its
 * local interface. Bundles carry RESPONSE_CODE (0 is success) and the JSON lists below.
 */
public interface BillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    String RESPONSE_CODE = "RESPONSE_CODE";
    String ITEM_ID_LIST = "ITEM_ID_LIST";
    String DETAILS_LIST = "DETAILS_LIST";
    String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** Returns 0 when in-app items can be bought. */
    int isBillingSupported(String packageName);

    /** Owned purchases as JSON in INAPP_PURCHASE_DATA_LIST. */
    Bundle getPurchases(String packageName);

    /** Details of the products named in skus' ITEM_ID_LIST, as JSON in DETAILS_LIST. */
    Bundle getSkuDetails(String packageName, Bundle skus);

    /** Buys sku; when paid, the purchase JSON is in INAPP_PURCHASE_DATA. */
    Bundle getBuyIntent(String packageName, String sku);
}
