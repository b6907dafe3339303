/*
 * Once billing setup succeeds, starts an asynchronous inventory query for the given ad screen,
 * using the helper from TimedCallManager; after a failed setup no query runs.
 */
package de.ixtalia.timedcall.iab;

import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.activities.AdRemoveable;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;

public class IabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {

	public void onIabSetupFinished(IabResult result) {

		if (result.isSuccess()) {
			final OpenIabHelper helper = TimedCallManager.getInstance()
					.getHelper(adRemoveable);
			TimedCallManager.getInstance().queryIabInventoryAsync(adRemoveable,
					helper);
		}

	}

	private final AdRemoveable adRemoveable;

	public IabSetupFinishedListener(final AdRemoveable adRemoveable) {

		this.adRemoveable = adRemoveable;
	}
}
