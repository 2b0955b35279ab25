/*
 * Stores SKU details and purchases in two maps keyed by SKU, so adding an entry whose SKU is
 * already present replaces the earlier one. getPurchase returns null for an SKU with no purchase.
 */
package com.garnevan.camera.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    Map<String, IabPurchase> purchaseMap = new HashMap<>();
    
    Inventory() {

    }

    public IabPurchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	void addPurchase(IabPurchase p) {
        purchaseMap.put(p.getSku(), p);
    }

    void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getProductId(), d);
    }
    
    /**
     * The result follows HashMap iteration order, not insertion order; an empty list means no
     * purchase has that type.
     */
    List<String> getSkusOfType(String type) {
        List<String> result = new ArrayList<>();
        Iterator<IabPurchase> i = purchaseMap.values().iterator();
        while (i.hasNext()) {
            IabPurchase p = i.next();
            if (p.getItemType().equals(type)) result.add(p.getSku());
        }
        return result;
    }
}
