/*
 * Reacts to a finished in-app purchase for a screen that can show or hide ads. On success it
 * starts a fresh inventory query through TimedCallManager. When the bought item is the ad-free
 * product, it also removes the ad at once, without waiting for that query; a failed result does
 * nothing.
 */
package de.ixtalia.timedcall.iab;

import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.activities.AdRemoveable;
import de.ixtalia.timedcall.iab.items.PurchaseableItem;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * Callback for when a purchase is finished
 */
public class IabPurchaseFinishedListener implements
IabHelper.OnIabPurchaseFinishedListener {

	// Callback for when a purchase is finished
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

		if (result.isSuccess()) {
			final OpenIabHelper helper = TimedCallManager.getInstance()
					.getHelper(adRemoveable);
			TimedCallManager.getInstance().queryIabInventoryAsync(adRemoveable,
					helper);

			if (purchase.getSku().equals(
					PurchaseableItem.ADFREE.getSku())) {
				adRemoveable.removeAd();
			}
		}

	}

	private final AdRemoveable adRemoveable;

	public IabPurchaseFinishedListener(final AdRemoveable adRemoveable) {
		this.adRemoveable = adRemoveable;
	}

}
