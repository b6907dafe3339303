// Stand-in for OpenIAB's SkuDetails (org.onepf.oms.appstore.googleUtils): an item's title and
// price as the store lists them.
package org.onepf.oms.appstore.googleUtils;

public class SkuDetails {

    private final String title;
    private final String price;

    public SkuDetails(String title, String price) {
        this.title = title;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
