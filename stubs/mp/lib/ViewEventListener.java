package mp.lib;

import com.braintreegateway.encryption.Braintree;

import mp.lib.model.Action;

/**
 * Stand-in for the payment library's ViewEventListener: what the payment view reports to its
 * screen (the action the user chose, the events of its links) and asks of it (card encryption).
 */
public interface ViewEventListener {
    void onAction(Action action);

    void onEvent(String event);

    Braintree createBraintree();
}
