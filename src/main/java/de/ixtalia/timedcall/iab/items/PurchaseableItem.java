/*
 * Maps in-app purchase SKU strings to enum constants. getItem compares the given SKU against each
 * constant's SKU and returns null when none matches.
 */
package de.ixtalia.timedcall.iab.items;

public enum PurchaseableItem {

    ADFREE("adfree"),
    TEST_PURCHASED("android.test.purchased");

    public static final PurchaseableItem getItem(final String sku) {
        PurchaseableItem ret = null;
        // Calling equals on the constant's SKU means a null sku simply matches nothing and yields
        // null instead of throwing.
        if (ADFREE.getSku().equals(sku)) {
            ret = ADFREE;
        } else if (TEST_PURCHASED.getSku().equals(sku)) {
            ret = TEST_PURCHASED;
        }
        return ret;
    }

    private final String sku;

    private PurchaseableItem(final String sku) {
        this.sku = sku;
    }

    public final String getSku() {
        return this.sku;
    }
}
