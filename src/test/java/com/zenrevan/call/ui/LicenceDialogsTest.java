package com.zenrevan.call.ui;

import static com.zenrevan.call.billing.BillingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.billing.BillingTestSupport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenceDialogsTest {

    @Rule
    public FreshPrefs freshPrefs = new FreshPrefs();

    @After
    public void resetConsent() {
        ConsentInformation.setStatus(ConsentStatus.UNKNOWN);
        ConsentInformation.setLocationInEea(false);
    }

    @Test
    public void firstStartDialogThenBillingCheckShowsExpiredDialogWhoseLaterButtonGoesOn() throws Exception {
        BillingTestSupport.bindIabService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof ExpiredDialog && first.isShowing());
        first.dismiss();

        // the first-start flag and the permission flag are one hidden key: the billing check starts at once and
        // ends in onComplete with no licence and no trial date, so the expired dialog
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        Dialog expired = ShadowDialog.getLatestDialog();
        expired.findViewById(R.id.maybe_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(expired.isShowing());
        // then onTrialChecked: the banner loads no ad and hides
        assertEquals(View.GONE, activity.findViewById(R.id.ad_banner2).getVisibility());

        // an answer to the permission request leads on to the overlay permission
        activity.onRequestPermissionsResult(6, new String[0], new int[0]);
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void consentAnswersDriveTheAdSettings() {
        BillingTestSupport.bindIabService();
        ConsentInformation.setLocationInEea(true);
        Robolectric.buildActivity(MainActivity.class).setup().get().onTrialChecked();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrefsStore.isConsentObtained());

        ConsentInformation.setStatus(ConsentStatus.NON_PERSONALIZED);
        Robolectric.buildActivity(MainActivity.class).setup().get().onTrialChecked();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsStore.isConsentObtained());
        assertTrue(PrefsStore.isNonPersonalizedAds());
    }
}
