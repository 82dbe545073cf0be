/*
 * Keeps store products keyed by sku and purchase records keyed by purchase id in two in-memory
 * maps. The add methods fill the maps and the getters read them back, while getPurchaseIds walks
 * every stored purchase to collect the ids whose sku matches.
 */
package com.zenrevan.call.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存付款信息
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class BillingCache {
    Map<String, StoreProduct> licenses = new HashMap<>();
    // Keyed by purchase id, as written by addPurchase.
    Map<String, PurchaseRecord> purchases = new HashMap<>();

    // Package-private, so only classes in this package can create a cache.
    BillingCache() {
    }

    // 读取指定 sku 的所有订单号
    List<String> getPurchaseIds(String sku) {
        // Returns an empty list, never null, when no purchase matches the sku.
        List<String> token = new ArrayList<>();
        for (PurchaseRecord purchase : purchases.values()) {
            if (purchase.getSku().equals(sku)) {
                token.add(purchase.getPurchaseId());
            }
        }
        return token;
    }

    // 添加订单
    void addPurchase(PurchaseRecord purchase) {
        // A purchase with an id already present replaces the earlier record.
        purchases.put(purchase.getPurchaseId(), purchase);
    }

    void addLicense(StoreProduct license) {
        // One product per sku: adding a second product for the same sku overwrites the first.
        licenses.put(license.getSku(), license);
    }

    public StoreProduct getLicense(String sku) {
        return licenses.get(sku);
    }

    public boolean hasLicense(String sku) {
        return licenses.containsKey(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
