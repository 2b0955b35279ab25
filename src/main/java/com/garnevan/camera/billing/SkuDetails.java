package com.garnevan.camera.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String itemType;
    String json;
    String productId;
    String type;
    String price;
    String title;
    String description;

    /**
     * The item type is stored as given. Fields absent from json become empty
     * strings through optString, and a json that is not an object throws JSONException.
     */
    public SkuDetails(String itemType, String json) throws JSONException{
        this.itemType = itemType;
        this.json = json;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
		return productId;
	}

	@Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
