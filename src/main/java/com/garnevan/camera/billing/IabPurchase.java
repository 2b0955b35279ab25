package com.garnevan.camera.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the purchase JSON that the billing service returns.
 */
public class IabPurchase {
    String itemType;
    String json;
    String sku;

    IabPurchase(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        sku = new JSONObject(json).optString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }
}
