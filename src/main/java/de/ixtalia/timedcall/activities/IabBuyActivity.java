/*
 * Purchase screen that lists in-app items from the inventory held by the application object and
 * starts the billing purchase flow. onCreate fills a spinner from that inventory. The buy button
 * calls startBuyIntent, which gets the TimedCallManager's billing helper and passes it RC_REQUEST
 * and an IabPurchaseFinishedListener for this activity.
 */
package de.ixtalia.timedcall.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.actionbarsherlock.view.MenuItem;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.TimedCallApplication;
import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.iab.IabPurchaseFinishedListener;
import de.ixtalia.timedcall.iab.items.PurchaseableItem;
import de.ixtalia.timedcall.ui.adapter.SkuDetailArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

/**
 * Lists the purchasable items and starts the in-app purchase flow.
 */
public class IabBuyActivity extends AbstractFragmentActivity {

    /**
     * Request code passed to launchPurchaseFlow for this purchase.
     */
    static final int RC_REQUEST = 10001;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handler's result is ignored. Settings and contact items are still started by
        // the base class but are reported here as unhandled, and only home returns true.
        super.onOptionsItemSelected(item);
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, TimedCallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                result = true;
                break;
            default:
                break;
        }
        return result;
    }
    
    /**
     * Launches the purchase flow for the ad-free item if an item is selected;
     * otherwise does nothing.
     * 
     * @param view
     */
    public void startBuyIntent(View view) {
        Spinner spinnerItems = (Spinner) findViewById(R.id.spinnerItems);
        Object selectedObject = spinnerItems.getSelectedItem();
        // The SKU launched is ADFREE whichever SkuDetails entry is selected. An empty spinner
        // yields null, so nothing starts.
        if (selectedObject instanceof SkuDetails) {
            TimedCallManager.getInstance().getHelper(this).launchPurchaseFlow(this, PurchaseableItem.ADFREE.getSku(), RC_REQUEST,
                    new IabPurchaseFinishedListener(this));
        }
    }

    private void changeUi(Inventory inv) {
        if (inv != null) {
            Button buttonBottom = (Button) findViewById(R.id.buttonBuyBottom);
            if (inv != null) {
                buttonBottom.setEnabled(true);
                // The list holds the inventory's SKU details minus any entry equal to an element
                // of its purchase list. The buy button is enabled whenever an inventory exists.
                List<SkuDetails> items = new ArrayList<SkuDetails>(inv.getSkuMap().values());
                items.removeAll(inv.getAllPurchases());
                Spinner spinnerItems = (Spinner) findViewById(R.id.spinnerItems);
                SkuDetailArrayAdapter adapter = new SkuDetailArrayAdapter(this, R.layout.single_text_row_layout, R.id.typeText, items);
                spinnerItems.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy);

        customizeActionBar(R.string.title_menu_buy, R.drawable.ic_menu_buy);

        TimedCallManager timedCallManager = TimedCallManager.getInstance();
        TimedCallApplication timedCallApplication = timedCallManager.getTimedCallApplication(this);
        if (timedCallApplication != null) {
            // Without an application object the spinner and button stay as the layout defines
            // them. A null inventory makes changeUi do nothing.
            changeUi(timedCallApplication.getInventory());
        }
    }

}
