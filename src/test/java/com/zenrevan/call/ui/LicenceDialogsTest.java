package com.zenrevan.call.ui;

import static com.zenrevan.call.billing.BillingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.billing.BillingTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LicenceDialogsTest {

    @After
    public void resetConsent() {
        ConsentInformation.setStatus(ConsentStatus.UNKNOWN);
        ConsentInformation.setLocationInEea(false);
    }

    @Test
    public void firstStartPermissionsThenExpiredDialogWhoseLaterButtonPostponesIt() throws Exception {
        BillingTestSupport.bindIabService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof ExpiredDialog && first.isShowing());
        first.dismiss();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(6, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        activity.onRequestPermissionsResult(6, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(7, overlay.requestCode);
        shadow.receiveResult(overlay.intent, Activity.RESULT_OK, null);

        // the billing check ends in onComplete: no licence, no trial date, so the expired dialog
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        Dialog expired = ShadowDialog.getLatestDialog();
        expired.findViewById(R.id.maybe_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(expired.isShowing());
        assertTrue(PrefsStore.getLongSettingB() > System.currentTimeMillis());
        // then onTrialChecked: the banner loads no ad and hides
        assertEquals(View.GONE, activity.findViewById(R.id.ad_banner2).getVisibility());

        int shown = ShadowDialog.getShownDialogs().size();
        activity.onComplete();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void consentAnswersDriveTheAdSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConsentInformation.setLocationInEea(true);
        activity.onTrialChecked();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrefsStore.getBooleanSettingM());

        ConsentInformation.setStatus(ConsentStatus.NON_PERSONALIZED);
        activity.onTrialChecked();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsStore.getBooleanSettingM());
        assertTrue(PrefsStore.getBooleanSettingM2());
    }
}
