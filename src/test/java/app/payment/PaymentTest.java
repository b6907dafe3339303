/*
 * Robolectric tests that drive MpActivity with a request whose root action offers a card payment
 * and a sub-action with an sms payment. They check that a session's info and events end up saved
 * compressed in the cache folder and that at most 100 saved sessions are kept. They also check
 * that action and link events show dialogs, restart, finish or start a view intent, and that
 * createBraintree only succeeds for a real public key. awaitLast polls the file, since the session
 * may be written after the call that ends it returns.
 */
package app.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;

import mp.lib.PaymentController;
import mp.lib.PaymentRequest;
import mp.lib.ServiceConfig;
import mp.lib.model.Action;
import mp.lib.model.PaymentAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Root offers a card payment and a sub-action "other" with an sms payment; the key goes into
     * the ServiceConfig, and create() runs onCreate, which shows the root's payments.
     */
    private ActivityController<MpActivity> start(String key) {
        Action root = new Action("root", new PaymentAction("card"), new Action("other", new PaymentAction("sms")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MpActivity.class)
            .putExtra(MpActivity.EXTRA_REQUEST, new PaymentRequest(new ServiceConfig(key), root));
        return Robolectric.buildActivity(MpActivity.class, intent).create();
    }

    private static void idle() {
        // Runs everything queued on the main looper, which the tests need before checking results
        // that arrive posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button button(MpActivity activity, int i) {
        // Child i of the content view; the tests treat child 0 as the current payment and child 1
        // as the sub-action.
        return (Button) ((ViewGroup) shadowOf(activity).getContentView()).getChildAt(i);
    }

    private JSONArray awaitLast(String key) throws Exception {
        // Up to 200 tries 25 ms apart, about five seconds, until the newest saved session has the
        // key.
        for (int i = 0; i < 200; i++) {
            JSONArray saved = Statistics.loadSavedStatistics(new File(RuntimeEnvironment.getApplication().getCacheDir(), Statistics.sessionFileName));
            if (saved.length() > 0 && saved.getJSONObject(saved.length() - 1).has(key)) {
                return saved;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no session saved");
    }

    @Test
    public void sessionIsSavedGzippedWithInfoAndEvents() throws Exception {
        ActivityController<MpActivity> controller = start(null);
        Statistics.logEvent("shown");
        // Longer than a 64-byte read, with characters of several bytes.
        String param = "Zahlung über Karte – 1,99 € ".repeat(6);
        Statistics.logEventWithParams("chosen", Collections.singletonMap("action", param));
        Statistics.addSessionParam("product", "pro");
        // Destroying ends the session, which writes it.
        controller.destroy();
        JSONArray saved = awaitLast("i");
        JSONObject session = saved.getJSONObject(saved.length() - 1);
        // Session info sits under "i" and holds added params next to the package name; the event
        // list sits under "l", each event with "e" and its params under "p".
        JSONObject info = session.getJSONObject("i");
        assertEquals("pro", info.getString("product"));
        assertEquals("de.ixtalia.timedcall", info.getString("package"));
        JSONArray events = session.getJSONArray("l");
        assertEquals("shown", events.getJSONObject(0).getString("e"));
        assertEquals(param, events.getJSONObject(1).getJSONObject("p").getString("action"));
    }

    @Test
    public void atMostHundredSessionsAreRead() throws Exception {
        JSONArray saved = new JSONArray();
        for (int i = 0; i < 100; i++) {
            saved.put(new JSONObject().put("n", i));
        }
        // Seeds the file with 100 sessions numbered 0 to 99.
        Statistics.saveStatistics(Statistics.compress(saved.toString()), RuntimeEnvironment.getApplication().getCacheDir());
        Statistics.startSession(RuntimeEnvironment.getApplication());
        // A bare start and end with no activity adds a 101st session.
        Statistics.endSession(RuntimeEnvironment.getApplication());
        JSONArray read = awaitLast("i");
        assertEquals(100, read.length());
        // Still 100 entries, and the first is n = 1: the oldest, n = 0, has been dropped.
        assertEquals(1, read.getJSONObject(0).getInt("n"));
    }

    @Test
    public void actionsStartPaymentOrAreHandledAndFinishWithResult() {
        MpActivity activity = start(null).get();
        // The action event shows dialog 1; tapping the sub-action closes it and puts its sms
        // payment at child 0.
        new PaymentEventListener(activity).onEvent("fortumo:dialog/action");
        assertTrue(shadowOf(activity).getDialogById(1).isShowing());
        button(activity, 1).performClick();
        assertNull(shadowOf(activity).getDialogById(1));
        assertEquals("sms", button(activity, 0).getText());
        button(activity, 0).performClick();
        // Paying shows progress dialog 0; with no forced success the payment ends unpaid and the
        // activity finishes canceled.
        assertTrue(shadowOf(activity).getDialogById(0).isShowing());
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = start(null).get();
        // Forces the next payment to succeed, giving RESULT_OK and a paid request in the result
        // extra.
        PaymentController.succeedNextPayment();
        button(activity, 0).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(((PaymentRequest) shadowOf(activity).getResultIntent().getSerializableExtra(MpActivity.EXTRA_REQUEST)).isPaid());
    }

    @Test
    public void eventsShowDialogsRestartFinishAndOpenLinks() {
        MpActivity activity = start(null).get();
        PaymentEventListener listener = new PaymentEventListener(activity);
        // Upper case matches too; the terms dialog is fetched as the latest shown dialog after
        // idling.
        listener.onEvent("FORTUMO:DIALOG/TERMS");
        idle();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        listener.onEvent("fortumo:dialog/help");
        listener.onEvent("fortumo:dialog/state");
        assertTrue(shadowOf(activity).getDialogById(4).isShowing());
        assertTrue(shadowOf(activity).getDialogById(16).isShowing());
        // Entering the sub-action and then restarting brings the root's card payment back to child
        // 0.
        button(activity, 1).performClick();
        listener.onEvent("fortumo:dialog/restart");
        assertEquals("card", button(activity, 0).getText());
        // A plain link starts an ACTION_VIEW activity for that exact URL.
        listener.onEvent("https://example.com/terms");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/terms", view.getDataString());
        // The finish event ends with RESULT_CANCELED, as nothing was paid.
        listener.onEvent("fortumo:finish");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void braintreeOnlyForAValidKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A 1024-bit RSA public key in its X.509 encoding, Base64 encoded.
        String key = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        MpActivity activity = start(key).get();
        PaymentEventListener listener = new PaymentEventListener(activity);
        assertNotNull(listener.createBraintree());
        // The other string, a null key and no config at all each make createBraintree return null.
        activity.serviceConfig = new ServiceConfig("bm90IGEga2V5");
        assertNull(listener.createBraintree());
        activity.serviceConfig = new ServiceConfig(null);
        assertNull(listener.createBraintree());
        activity.serviceConfig = null;
        assertNull(listener.createBraintree());
    }
}
