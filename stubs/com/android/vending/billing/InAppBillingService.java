/*
 * Stand-in for the Play Store's in-app billing service (not rebuilt). It answers as a store where nothing has
 * been paid: billing is supported, every product asked for is listed with a price, no purchase is owned and a
 * purchase request is refused (not paid). Only a test's own call (setTestPurchase) may give it an owned purchase.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    /** Price the stand-in store shows for each product. */
    public static final String PRICE = "US$2.99";

    private static String[] testPurchase;

    /** For tests only: the store reports this purchase data and signature as owned (null: none). */
    public static void setTestPurchase(String purchaseData, String signature) {
        testPurchase = purchaseData == null ? null : new String[]{purchaseData, signature};
    }

    public int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    public String getPrice(String packageName, String sku) {
        return PRICE;
    }

    /** Owned purchases, each as {purchase data, signature}. */
    public List<String[]> getPurchases(String packageName) {
        List<String[]> ret = new ArrayList<>();
        if (testPurchase != null) {
            ret.add(testPurchase);
        }
        return ret;
    }

    /** No payment can be made here: the purchase is not completed. */
    public int requestPurchase(String packageName, String sku) {
        return RESULT_USER_CANCELED;
    }
}
