package com.zenrevan.call.billing;

/**
 * A product the store sells, with its price as the store shows it.
 */
public class StoreProduct {

    private final String sku;
    private final String price;

    public StoreProduct(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
