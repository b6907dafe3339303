/*
 * Tests buying ad-free through OpenIabHelper's test hook: passing an item id marks it bought,
 * passing none clears every purchase. The settings entry opens IabBuyActivity until the item is
 * bought, then is disabled and shows the bought summary. The buy button makes the application
 * ad-free only once the item is marked bought.
 */
package de.ixtalia.timedcall.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.widget.Spinner;
import android.widget.TextView;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.TimedCallApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buying ad-free from the settings entry and the buy screen; unpaid changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class IabBuyActivityTest {

    private final TimedCallApplication app = (TimedCallApplication) RuntimeEnvironment.getApplication();

    @After
    public void notBought() {
        // The hook's state outlives a test, so it is cleared after each one to keep a purchase
        // from leaking into the next.
        OpenIabHelper.setPurchasedForTesting();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsEntryOpensBuyScreenUntilBought() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        idle();
        // Position 1 of the preference list is the buy entry.
        settings.getPreferenceScreen().onItemClick(null, null, 1, 0);
        assertEquals(IabBuyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        OpenIabHelper.setPurchasedForTesting("adfree");
        settings = Robolectric.setupActivity(SettingsActivity.class);
        idle();
        Preference entry = settings.findPreference("buyProVersion");
        assertFalse(entry.isEnabled());
        assertEquals(settings.getString(R.string.buyProVersion_summary_bought), entry.getSummary());
    }

    @Test
    public void buyStartsThePurchaseFlow() {
        Robolectric.setupActivity(TimedCallActivity.class);
        idle();
        IabBuyActivity buy = Robolectric.setupActivity(IabBuyActivity.class);
        Spinner items = (Spinner) buy.findViewById(R.id.spinnerItems);
        assertEquals(1, items.getCount());
        // Only one item is offered, labelled with its name and price.
        assertEquals("Ad-free  - 1,99 €", ((TextView) items.getSelectedView().findViewById(R.id.typeText)).getText().toString());

        buy.findViewById(R.id.buttonBuyBottom).performClick();
        idle();
        // While nothing is marked bought, the purchase flow leaves the application with ads.
        assertFalse(app.isAdFree());

        // Only the test marks the item bought; the flow then succeeds and the inventory is read again.
        OpenIabHelper.setPurchasedForTesting("adfree");
        buy.findViewById(R.id.buttonBuyBottom).performClick();
        idle();
        assertTrue(app.isAdFree());
    }
}
