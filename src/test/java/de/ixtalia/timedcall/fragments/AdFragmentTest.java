/*
 * Tests the ad banner against the app's purchase state, using OpenIabHelper.setPurchasedForTesting
 * to choose which items count as bought. With nothing bought, the banner layout holds one
 * placeholder view showing "Ad" and the app is not ad-free. Buying "adfree" must hide the ad
 * fragment on a screen that was already open once it resumes, and new screens must get no banner
 * at all. The second test terminates the application while the billing answer is still pending and
 * expects nothing to be attached afterwards.
 */
package de.ixtalia.timedcall.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.TimedCallApplication;
import de.ixtalia.timedcall.activities.TimedCallActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The banner follows the inventory; onTerminate releases billing. */
@RunWith(RobolectricTestRunner.class)
public class AdFragmentTest {

    private final TimedCallApplication app = (TimedCallApplication) RuntimeEnvironment.getApplication();

    /**
     * Runs after each test and resets the test purchases to none. The setting is made through a
     * static call, so it would otherwise carry over into the next test.
     */
    @After
    public void notBought() {
        OpenIabHelper.setPurchasedForTesting();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerUntilAdFreeIsBought() {
        ActivityController<TimedCallActivity> main = Robolectric.buildActivity(TimedCallActivity.class).setup();
        idle();
        ViewGroup adLayout = (ViewGroup) main.get().findViewById(R.id.adLayout);
        assertEquals(1, adLayout.getChildCount());
        assertEquals("Ad", ((TextView) adLayout.getChildAt(0)).getText().toString());
        assertFalse(app.isAdFree());

        // Bought while another screen is in front: back in front, the banner goes.
        OpenIabHelper.setPurchasedForTesting("adfree");
        // A second screen is started while the purchase is set. main then goes through pause and
        // resume, as if it came back to the front.
        Robolectric.buildActivity(TimedCallActivity.class).setup();
        idle();
        main.pause().resume();
        idle();
        assertTrue(app.isAdFree());
        assertFalse(main.get().getSupportFragmentManager().findFragmentById(R.id.fragmentAd).isVisible());

        // A screen created after the purchase must not add any view to the banner layout.
        TimedCallActivity fresh = Robolectric.buildActivity(TimedCallActivity.class).setup().get();
        idle();
        assertEquals(0, ((ViewGroup) fresh.findViewById(R.id.adLayout)).getChildCount());
    }

    @Test
    public void terminatedApplicationGetsNoMoreAnswers() {
        // Terminated while the helper's setup answer is still on its way.
        TimedCallActivity main = Robolectric.buildActivity(TimedCallActivity.class).create().get();
        // After onTerminate, idling delivers whatever answer was pending. The inventory must still
        // be null and no banner may have been added.
        app.onTerminate();
        idle();
        assertNull(app.getInventory());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adLayout)).getChildCount());
    }
}
