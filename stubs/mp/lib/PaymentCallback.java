package mp.lib;

/**
 * Stand-in for the payment library's payment callback: told the request once its payment ended.
 */
public interface PaymentCallback {
    void onPaymentFinished(PaymentRequest request);
}
