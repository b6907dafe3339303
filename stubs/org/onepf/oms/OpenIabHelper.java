// Stand-in for OpenIAB's OpenIabHelper (org.onepf.oms), which no registry serves here. It talks to
// no store and takes no payment: it answers from its own small catalog, and a SKU counts as bought
// only after a test's own call to setPurchasedForTesting. Answers arrive later on the main thread;
// a disposed helper answers nothing more.
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OpenIabHelper {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private static final Map<String, SkuDetails> CATALOG = new HashMap<String, SkuDetails>();
    static {
        // A fixed catalog entry; the real helper gets each item's title and price from the store.
        CATALOG.put("adfree", new SkuDetails("Ad-free (TimedCall)", "1,99 €"));
    }

    private static final Set<String> purchasedSkus = new HashSet<String>();

    private final Handler handler;
    private boolean disposed;

    public OpenIabHelper(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * For tests only: the SKUs the store treats as bought from now on (none without arguments).
     */
    public static void setPurchasedForTesting(String... skus) {
        purchasedSkus.clear();
        purchasedSkus.addAll(Arrays.asList(skus));
    }

    /**
     * Always reports success, where the real helper connects to a store here and can report
     * failure when none is available.
     */
    public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESULT_OK));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final IabHelper.QueryInventoryFinishedListener listener) {
        final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                if (CATALOG.containsKey(sku)) {
                    skuMap.put(sku, CATALOG.get(sku));
                }
            }
        }
        final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
        for (String sku : purchasedSkus) {
            purchaseMap.put(sku, new Purchase(sku));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(RESULT_OK), new Inventory(skuMap, purchaseMap));
            }
        });
    }

    /**
     * Unpaid: fails with no purchase unless a test has marked the SKU bought.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final IabHelper.OnIabPurchaseFinishedListener listener) {
        // The activity and requestCode go unused, where the real helper opens the store's purchase
        // screen in that activity and finishes only through handleActivityResult with that request
        // code.
        final boolean bought = purchasedSkus.contains(sku);
        post(new Runnable() {
            @Override
            public void run() {
                if (bought) {
                    listener.onIabPurchaseFinished(new IabResult(RESULT_OK), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(RESULT_USER_CANCELED), null);
                }
            }
        });
    }

    public void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void post(final Runnable answer) {
        if (!disposed) {
            handler.post(answer);
        }
    }
}
