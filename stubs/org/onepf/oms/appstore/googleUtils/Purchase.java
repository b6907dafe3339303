// Stand-in for OpenIAB's Purchase (org.onepf.oms.appstore.googleUtils): an owned item, by SKU.
package org.onepf.oms.appstore.googleUtils;

public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
