package com.zenrevan.call.ui;

import static com.zenrevan.call.billing.BillingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.billing.BillingTestSupport;
import com.zenrevan.call.billing.LicenseSummary;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogTest {
    @Rule
    public final FreshPrefs freshPrefs = new FreshPrefs();

    @Test
    public void aboutPurchaseShowsStorePricesEndsUnpaidAndBackKeyCancels() throws Exception {
        BillingTestSupport.bindIabService();
        AboutScreen about = Robolectric.buildActivity(AboutScreen.class).setup().get();
        about.findViewById(R.id.purchase_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PurchaseDialogFragment fragment = (PurchaseDialogFragment) about.getSupportFragmentManager().getFragments().get(0);
        Dialog dialog = fragment.getDialog();
        final RadioButton monthly = dialog.findViewById(R.id.radioMonthly);
        RadioButton yearly = dialog.findViewById(R.id.radioYearly);
        waitFor(() -> monthly.getText().toString().endsWith(InAppBillingService.PRICE));
        assertTrue(yearly.getText().toString().endsWith(InAppBillingService.PRICE));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.purchaseLayout).getVisibility());

        ((RadioGroup) dialog.findViewById(R.id.radioPanel)).check(R.id.radioYearly);
        dialog.findViewById(R.id.purchaseButton).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.purchaseLayout).getVisibility());
        assertEquals(about.getString(R.string.google_play_error),
                ((TextView) dialog.findViewById(R.id.statusText)).getText().toString());

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(about.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(LicenseSummary.hasPaidLicense());
    }
}
