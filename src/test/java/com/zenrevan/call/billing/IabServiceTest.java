package com.zenrevan.call.billing;

import static com.zenrevan.call.billing.BillingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.device.DeviceId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IabServiceTest {
    @Rule
    public final FreshPrefs freshPrefs = new FreshPrefs();

    @Test
    public void licenceCheckSetsUpBillingListsPricesAndFindsNoLicence() throws Exception {
        IabService service = BillingTestSupport.bindIabService();
        final List<Object> results = new ArrayList<>();
        service.setResultListener(new IabService.ResultListener() {
            public void onLicenseResult(boolean billingReady) {
                results.add(billingReady);
            }

            public void onInventory(BillingCache inventory) {
                results.add(inventory);
            }
        });
        service.startLicenseCheck();
        waitFor(() -> results.size() == 1);
        assertEquals(true, results.get(0));

        service.queryInventoryAsync();
        waitFor(() -> results.size() == 2);
        BillingCache inventory = (BillingCache) results.get(1);
        assertEquals(InAppBillingService.PRICE, inventory.getLicense(ProductIds.PRODUCT_PRO_YEARLY).getPrice());
        assertFalse(inventory.hasPurchase(ProductIds.PRODUCT_PRO_YEARLY));

        // the licence server's address is hidden: no answer, nothing stored, so no licence and no running trial
        assertNull(LicenseClient.checkLicense(DeviceId.getDeviceId()));
        assertFalse(LicenseSummary.hasPaidLicense());
        assertTrue(LicenseSummary.isTrialExpired());
    }
}
