/*
 * Applies the result of an inventory query. On success it stores the inventory in the application
 * object, then shows or hides ads depending on whether the ad-free product was bought. A failed
 * query, or a missing application object, leaves the ads as they are.
 */
package de.ixtalia.timedcall.iab;

import de.ixtalia.timedcall.TimedCallApplication;
import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.activities.AdRemoveable;
import de.ixtalia.timedcall.iab.items.PurchaseableItem;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class OnQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
	// Listener that's called when we finish querying the items and
	// subscriptions we own
	public void onQueryInventoryFinished(final IabResult result,
			final Inventory inv) {
		if (result.isSuccess()) {

			final TimedCallApplication application = TimedCallManager
					.getInstance()
					.getTimedCallApplication(
							adRemoveable.getFragmentActivity());
			if (application != null) {
				application.setInventory(inv);
				final Purchase adFree = inv
						.getPurchase(PurchaseableItem.ADFREE
								.getSku());
				// A null purchase means the ad-free product is not owned, so the ads are shown.
				if (adFree == null) {
					adRemoveable.showAd();
				} else {
					adRemoveable.removeAd();
				}
			}
		}
	}

	private final AdRemoveable adRemoveable;

	public OnQueryInventoryFinishedListener(final AdRemoveable adRemoveable) {

		this.adRemoveable = adRemoveable;
	}
}
