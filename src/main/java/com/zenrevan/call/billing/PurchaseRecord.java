package com.zenrevan.call.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it, read from its signed purchase data.
 */
public class PurchaseRecord {

    private final String orderId;
    private final String productId;
    private final long purchaseTime;

    public PurchaseRecord(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        orderId = json.optString("orderId");
        productId = json.getString("productId");
        purchaseTime = json.optLong("purchaseTime");
    }

    public String getPurchaseId() {
        return orderId;
    }

    public String getSku() {
        return productId;
    }

    public String getProductId() {
        return productId;
    }

    /** Time of the purchase, stored with the product. */
    public long getToken() {
        return purchaseTime;
    }
}
