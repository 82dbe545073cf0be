package com.zenrevan.call.billing;

/**
 * Listeners of the billing screens.
 */
public class BillingListeners {

    /** The purchase listener a screen implements: it is the one BillingClient calls. */
    public interface PurchaseListener extends BillingClient.PurchaseListener {
    }
}
