package com.zenrevan.call.billing;

/**
 * A row of the purchase table: a product and the time its use expires.
 */
public class Purchase {

    private final String sku;
    private final long expiration;

    public Purchase(String sku, long expiration) {
        this.sku = sku;
        this.expiration = expiration;
    }

    public long getExpiration() {
        return expiration;
    }
}
