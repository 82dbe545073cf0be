package com.zenrevan.call.ui;

import static com.zenrevan.call.billing.BillingTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.talvelia.totalrecall.s2.trial.R;

import com.zenrevan.call.FreshPrefs;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarningDialogsTest {
    @Rule
    public final FreshPrefs freshPrefs = new FreshPrefs();

    @Test
    public void rootInstallReportsFailureWithoutSu() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RootInstallDialog dialog = new RootInstallDialog(activity, R.style.TrialDialog);
        dialog.show();
        dialog.findViewById(R.id.install).performClick();
        final TextView details = dialog.findViewById(R.id.details);
        final String failed = activity.getString(R.string.failed);
        waitFor(() -> details.getText().toString().contains(failed));
    }

    @Test
    public void lookoutModInstallAndBarsimShowTheirLayouts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LookoutDialog lookout = new LookoutDialog(activity);
        lookout.show();
        assertTrue(((TextView) lookout.findViewById(R.id.msg2)).getText().length() > 0);
        ModInstallDialog mod = new ModInstallDialog(activity, R.style.TrialDialog);
        mod.show();
        mod.findViewById(R.id.close).performClick();
        assertFalse(mod.isShowing());
        BarsimAd ad = Robolectric.buildActivity(BarsimAd.class).setup().get();
        assertNotNull(ad.findViewById(R.id.barsimAd));
        ad.findViewById(R.id.barsimAd).performClick();
        assertTrue(ad.isFinishing());
    }
}
