package com.zenrevan.call.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.zenrevan.call.App;

import org.json.JSONException;

import java.util.List;

/**
 * Talks to the store's billing service: sets it up, queries the products and
 * purchases (checking each purchase's signature) and starts purchases.
 */
public class BillingClient {

    private static final String TAG = "BillingClient";

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int ERROR_BAD_RESPONSE = -1002;
    public static final int ERROR_VERIFICATION_FAILED = -1003;
    public static final int ERROR_USER_CANCELLED = -1005;
    public static final int ERROR_DISPOSED = -1008;

    public static final String EXTRA_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String EXTRA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** Receives the result of the setup. */
    public interface ResponseListener {
        void onResponse(LicenseStatus2 response);
    }

    /** Receives the result of a purchase. */
    public interface PurchaseListener {
        void onPurchaseFinished(LicenseStatus2 result, PurchaseRecord purchase);
    }

    private final String packageName;
    private final String publicKey;
    private InAppBillingService service;
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    public BillingClient(Context context, String publicKey) {
        this.packageName = context.getPackageName();
        this.publicKey = publicKey;
        this.service = new InAppBillingService();
    }

    /** Sets up billing on a worker thread and hands the result to the listener. */
    public void setResponseListener(final ResponseListener listener) {
        new Thread(new Runnable() {
            public void run() {
                listener.onResponse(setup());
            }
        }).start();
    }

    private LicenseStatus2 setup() {
        InAppBillingService s = service;
        return new LicenseStatus2(s == null ? ERROR_DISPOSED : s.isBillingSupported(packageName), null);
    }

    public BillingCache queryInventory(boolean querySkuDetails, List<String> moreSkus) throws BillingException {
        InAppBillingService s = service;
        if (s == null) {
            throw new BillingException(ERROR_DISPOSED, null);
        }
        BillingCache cache = new BillingCache();
        try {
            for (String[] owned : s.getPurchases(packageName)) {
                if (SignatureVerifier.verifySignature(publicKey, owned[0], owned[1])) {
                    cache.addPurchase(new PurchaseRecord(owned[0]));
                } else {
                    App.log(TAG, "Purchase signature not verified: " + owned[0]);
                }
            }
        } catch (JSONException ex) {
            throw new BillingException(ERROR_BAD_RESPONSE, null, ex);
        }
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                String price = s.getPrice(packageName, sku);
                if (price != null) {
                    cache.addLicense(new StoreProduct(sku, price));
                }
            }
        }
        return cache;
    }

    /** Asks the store for the purchase; a refusal goes to the listener at once, else the store answers through handleActivityResult. */
    public void purchase(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        int code = service == null ? ERROR_DISPOSED : service.requestPurchase(packageName, sku);
        if (code != RESULT_OK) {
            listener.onPurchaseFinished(new LicenseStatus2(code, null), null);
            return;
        }
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        final PurchaseListener listener = purchaseListener;
        if (requestCode != purchaseRequestCode || listener == null) {
            return false;
        }
        purchaseListener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onPurchaseFinished(new LicenseStatus2(ERROR_USER_CANCELLED, null), null);
            return true;
        }
        String purchaseData = data.getStringExtra(EXTRA_PURCHASE_DATA);
        if (!SignatureVerifier.verifySignature(publicKey, purchaseData, data.getStringExtra(EXTRA_SIGNATURE))) {
            listener.onPurchaseFinished(new LicenseStatus2(ERROR_VERIFICATION_FAILED, null), null);
            return true;
        }
        try {
            listener.onPurchaseFinished(new LicenseStatus2(RESULT_OK, null), new PurchaseRecord(purchaseData));
        } catch (JSONException ex) {
            listener.onPurchaseFinished(new LicenseStatus2(ERROR_BAD_RESPONSE, ex.getMessage()), null);
        }
        return true;
    }

    public void dispose() {
        service = null;
        purchaseListener = null;
    }

    public static String getMessage(int code) {
        switch (code) {
            case RESULT_OK:
                return "OK";
            case RESULT_USER_CANCELED:
                return "Purchase not completed";
            case ERROR_BAD_RESPONSE:
                return "Bad response from the store";
            case ERROR_VERIFICATION_FAILED:
                return "Purchase signature verification failed";
            case ERROR_USER_CANCELLED:
                return "Purchase cancelled";
            case ERROR_DISPOSED:
                return "Billing client disposed";
            default:
                return "Unknown store response " + code;
        }
    }
}
