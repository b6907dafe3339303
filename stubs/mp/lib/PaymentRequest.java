package mp.lib;

import java.io.Serializable;

import mp.lib.model.Action;

/**
 * Stand-in for the payment library's payment request: the service's configuration, the action
 * whose choices the payment screen offers first, and the outcome (unpaid until a payment succeeds).
 */
public class PaymentRequest implements Serializable {
    private final ServiceConfig serviceConfig;
    private final Action action;
    boolean paid;

    public PaymentRequest(ServiceConfig serviceConfig, Action action) {
        this.serviceConfig = serviceConfig;
        this.action = action;
    }

    public ServiceConfig getServiceConfig() {
        return serviceConfig;
    }

    public Action getAction() {
        return action;
    }

    public boolean isPaid() {
        return paid;
    }
}
