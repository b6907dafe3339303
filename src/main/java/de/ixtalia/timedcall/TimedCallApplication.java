/*
 * Application object that holds the billing inventory for all activities and reports from it
 * whether the ad-free item has been bought. It starts ACRA crash reporting when the process is
 * created. On termination it asks the TimedCallManager singleton to dispose of its billing helper.
 */
package de.ixtalia.timedcall;

import android.app.Application;

import de.ixtalia.timedcall.iab.items.PurchaseableItem;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

@ReportsCrashes(formKey = "", formUri = "https://crash-reports.example/android/acra_timedcall.php")
public class TimedCallApplication extends Application {

    private Inventory inventory;
    
    public final Inventory getInventory() {
        return inventory;
    }
    
    /**
     * Returns true only when an inventory has been set and it holds a purchase for the ADFREE SKU.
     * Until setInventory is called it reports false, so ads stay enabled.
     */
    public final boolean isAdFree() {
        boolean result = false;
        if(inventory != null) {
            Purchase premiumPurchase = inventory.getPurchase(PurchaseableItem.ADFREE.getSku());
            if (premiumPurchase != null) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);

        super.onCreate();
    }

    @Override
    public void onTerminate() {
        TimedCallManager.getInstance().disposeBillingHelper();
        super.onTerminate();
    }

    public final void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

}
