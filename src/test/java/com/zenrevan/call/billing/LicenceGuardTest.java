package com.zenrevan.call.billing;

import static com.zenrevan.call.billing.BillingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;

import com.android.vending.billing.InAppBillingService;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.recording.RecordingFormat;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.atomic.AtomicBoolean;

/** The licensed choices stay behind the check: no store purchase, setting or date passes them. */
@RunWith(RobolectricTestRunner.class)
public class LicenceGuardTest {

    @Rule
    public FreshPrefs freshPrefs = new FreshPrefs();

    @After
    public void clearStore() {
        InAppBillingService.setTestPurchase(null, null);
    }

    @Test
    public void purchaseSettingsAndLaterDateDoNotPassTheLicensedChoices() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"orderId\":\"1\",\"productId\":\"" + ProductIds.PRODUCT_PRO_LIFETIME + "\",\"purchaseTime\":1}";
        InAppBillingService.setTestPurchase(data, BillingTestSupport.sign(keys, data));
        PrefsStore.setExpiryTime();

        IabService service = BillingTestSupport.bindIabService();
        final AtomicBoolean checked = new AtomicBoolean();
        service.setCompletionListener(new IabService.CompletionListener() {
            public void onComplete() {
                checked.set(true);
            }
        });
        service.startLicenseCheck();
        waitFor(checked::get);
        assertFalse(LicenseSummary.hasPaidLicense());

        PrefsStore.setFormatKey(RecordingFormat.WAV.ordinal());
        assertEquals(RecordingFormat.AMR, PrefsStore.getRecordFormat());
        PrefsStore.setFilterKey(PrefsStore.CallFilter.INCOMING.ordinal());
        assertEquals(PrefsStore.CallFilter.ALL, PrefsStore.getCallFilter());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(PrefsStore.KEY_PAID_FEATURE, true).commit();
        assertFalse(PrefsStore.isLicensedFeatureOn());
        assertFalse(PrefsStore.getBooleanSettingC1());
    }
}
