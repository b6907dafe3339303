// Stand-in for OpenIAB's Inventory (org.onepf.oms.appstore.googleUtils): the listed items' details
// and the owned items, each by SKU.
package org.onepf.oms.appstore.googleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> skuMap;
    private final Map<String, Purchase> purchaseMap;

    public Inventory(Map<String, SkuDetails> skuMap, Map<String, Purchase> purchaseMap) {
        this.skuMap = skuMap;
        this.purchaseMap = purchaseMap;
    }

    public Map<String, SkuDetails> getSkuMap() {
        return skuMap;
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchaseMap.values());
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
