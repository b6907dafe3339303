/*
 * Hosts a payment flow. onCreate reads the PaymentRequest from the intent, builds a PaymentView
 * whose events go to a PaymentEventListener, and hands the request's action to a PaymentController
 * over that view. When the callback reports the payment finished, the progress dialog (id 0) is
 * removed and finishWithResult returns the request with RESULT_OK or RESULT_CANCELED. Each
 * instance opens a statistics session in onCreate and closes it in onDestroy. The numbered dialogs
 * come from createDialog, which is static so it can build them for any activity.
 */
package app.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import de.ixtalia.timedcall.R;

import mp.lib.PaymentCallback;
import mp.lib.PaymentController;
import mp.lib.PaymentRequest;
import mp.lib.PaymentView;
import mp.lib.ServiceConfig;

/**
 * The payment screen. Started with the PaymentRequest in the extra EXTRA_REQUEST; finishes with
 * RESULT_OK when it was paid, else RESULT_CANCELED, the request again in EXTRA_REQUEST.
 */
public class MpActivity extends Activity {
    /**
     * The same key carries the request in and the finished request back out.
     */
    static final String EXTRA_REQUEST = "mp.lib.PaymentRequest";

    /**
     * Keeps the search key from closing the dialog.
     */
    static final DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes only the search key; back and all other keys still reach the
            // dialog.
            return keyCode == KeyEvent.KEYCODE_SEARCH;
        }
    };

    /**
     * Package-visible; the tests read and replace serviceConfig directly.
     */
    PaymentController paymentController;
    PaymentRequest paymentRequest;
    PaymentCallback callback;
    ServiceConfig serviceConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Statistics.startSession(this);
        // The extra must hold a PaymentRequest, since the next line calls into it.
        paymentRequest = (PaymentRequest) getIntent().getSerializableExtra(EXTRA_REQUEST);
        serviceConfig = paymentRequest.getServiceConfig();
        PaymentView view = new PaymentView(this, new PaymentEventListener(this));
        setContentView(view);
        paymentController = new PaymentController(view);
        callback = new PaymentCallback() {
            @Override
            public void onPaymentFinished(PaymentRequest request) {
                // Id 0 is the progress dialog from createDialog; removeDialog also drops it from
                // the activity's dialog cache, so a later show builds it fresh.
                removeDialog(0);
                finishWithResult(request);
            }
        };
        // Starts at the request's own action; restartPayment goes back to that same action later.
        restartPayment();
    }

    @Override
    protected void onDestroy() {
        Statistics.endSession(this);
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return createDialog(this, id);
    }

    void restartPayment() {
        paymentController.handleAction(paymentRequest.getAction());
    }

    void finishWithResult(PaymentRequest request) {
        setResult(request.isPaid() ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(EXTRA_REQUEST, request));
        finish();
    }

    /**
     * 0 payment in progress, 1 the actions to choose from, 4 help, 16 payment state, -1 terms.
     */
    static Dialog createDialog(Activity activity, int id) {
        switch (id) {
        case 0:
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setMessage(activity.getString(R.string.mp_payment_in_progress));
            // Not cancelable, so back cannot close it while the payment runs; only the callback
            // removes it.
            progress.setCancelable(false);
            return progress;
        case 1:
            return messageDialog(activity, R.string.mp_actions_title, R.string.mp_actions_message);
        case 4:
            return messageDialog(activity, R.string.mp_help_title, R.string.mp_help_message);
        case 16:
            return messageDialog(activity, R.string.mp_state_title, R.string.mp_state_message);
        case -1:
            return messageDialog(activity, R.string.mp_terms_title, R.string.mp_terms_message);
        default:
            // Any other id gets no dialog.
            return null;
        }
    }

    private static Dialog messageDialog(Activity activity, int title, int message) {
        return new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }
}
