package mp.lib;

import android.os.Handler;
import android.os.Looper;

import mp.lib.model.Action;
import mp.lib.model.PaymentAction;

/**
 * Stand-in for the payment library's payment controller. It has no payment server: a payment
 * ends unpaid, unless a test called succeedNextPayment(). Other actions offer their choices in
 * the payment view.
 */
public class PaymentController {
    private static boolean succeedNext;

    private final PaymentView view;

    public PaymentController(PaymentView view) {
        this.view = view;
    }

    /** For tests only: the next payment started succeeds. */
    public static void succeedNextPayment() {
        succeedNext = true;
    }

    public void startPayment(PaymentAction action, final PaymentRequest request, final PaymentCallback callback) {
        final boolean paid = succeedNext;
        succeedNext = false;
        // The outcome arrives later on the main thread, as a server's answer would.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.paid = paid;
                callback.onPaymentFinished(request);
            }
        });
    }

    public void handleAction(Action action) {
        view.showActions(action.getActions());
    }
}
