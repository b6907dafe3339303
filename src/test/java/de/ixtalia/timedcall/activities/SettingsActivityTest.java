/*
 * Checks SettingsActivity's fixed entries and its notification switch. The fixed entries are the
 * build version summary, the market search link, and the developer mail intent with the address in
 * its EMAIL extra. Notifications start enabled, and clicking preference position 0 turns them off,
 * as read back through TimedCallManager.isNotificationEnabled.
 */
package de.ixtalia.timedcall.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.TimedCallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings entries and the notification switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void entriesAndNotificationSwitch() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0", settings.findPreference("buildVersion").getSummary());
        assertEquals(settings.getString(R.string.searchIxtaliaMarketLink),
                settings.findPreference("moreAppsFromIxtalia").getIntent().getDataString());
        Intent mail = settings.findPreference("contactDeveloper").getIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address is the first element of the EXTRA_EMAIL string array.
        assertEquals(settings.getString(R.string.developer_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        assertTrue(TimedCallManager.getInstance().isNotificationEnabled(settings));
        // Position 0 of the preference list is the notification switch.
        settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
        assertFalse(TimedCallManager.getInstance().isNotificationEnabled(settings));
    }
}
