package mp.lib.model;

/**
 * Stand-in for the payment library's PaymentAction: a choice that starts a payment.
 */
public class PaymentAction extends Action {
    public PaymentAction(String name) {
        super(name);
    }
}
