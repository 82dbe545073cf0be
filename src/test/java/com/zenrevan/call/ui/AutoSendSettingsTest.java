package com.zenrevan.call.ui;

import static com.zenrevan.call.billing.BillingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class AutoSendSettingsTest {

    @Rule
    public FreshPrefs freshPrefs = new FreshPrefs();

    private static CheckedTextView toggle(ListView list, int position) {
        CheckedTextView row = (CheckedTextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text1);
        row.performClick();
        return row;
    }

    private static void fill(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void smtpSetupSendsATestMailToTheLocalServerThenSmtpAndEvernoteToggle() throws Exception {
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        try {
            mail.setUser("rec@localhost", "rec", "secret");
            AutoSendSettingPreference activity = Robolectric.buildActivity(AutoSendSettingPreference.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.auto_send_list);
            assertFalse(toggle(list, 5).isChecked());
            assertEquals(App.getInstance().getString(R.string.smtp_is_not_configured), ShadowToast.getTextOfLatestToast());
            assertFalse(toggle(list, 2).isChecked());
            assertEquals(App.getInstance().getString(R.string.evernote_not_configured), ShadowToast.getTextOfLatestToast());

            activity.findViewById(R.id.smtp_setup_btn).performClick();
            Dialog smtp = ShadowDialog.getLatestDialog();
            fill(smtp, R.id.smtp_host, "localhost");
            fill(smtp, R.id.smtp_port, String.valueOf(mail.getSmtp().getPort()));
            fill(smtp, R.id.smtp_user, "rec");
            fill(smtp, R.id.smtp_password, "secret");
            fill(smtp, R.id.smtp_from, "rec@localhost");
            smtp.findViewById(R.id.button_send).performClick();
            waitFor(() -> App.getInstance().getString(R.string.configured_successfully).equals(ShadowToast.getTextOfLatestToast()));
            MimeMessage[] received = mail.getReceivedMessages();
            assertEquals(1, received.length);
            assertEquals("rec@localhost", received[0].getAllRecipients()[0].toString());

            assertTrue(toggle(list, 5).isChecked());
            assertTrue(PrefsStore.isAutoSendEnabled(5));
            activity.findViewById(R.id.evernote_login_btn).performClick();
            assertTrue(toggle(list, 2).isChecked());
            assertTrue(PrefsStore.isAutoSendEnabled(2));
        } finally {
            mail.stop();
        }
    }

    @Test
    public void failedTestMailRestoresTheSettings() throws Exception {
        SmtpSetupDialog smtp = new SmtpSetupDialog(Robolectric.buildActivity(AutoSendSettingPreference.class).setup().get(), R.style.TrialDialog);
        smtp.show();
        smtp.findViewById(R.id.button_send).performClick();
        assertEquals(App.getInstance().getString(R.string.all_fields_mandatory), ShadowToast.getTextOfLatestToast());
        fill(smtp, R.id.smtp_host, "localhost");
        fill(smtp, R.id.smtp_port, "1");
        fill(smtp, R.id.smtp_user, "rec");
        fill(smtp, R.id.smtp_password, "secret");
        fill(smtp, R.id.smtp_from, "rec@localhost");
        smtp.findViewById(R.id.button_send).performClick();
        waitFor(() -> App.getInstance().getString(R.string.failed_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PrefsStore.isSmtpConfigured());
        assertEquals("", PrefsStore.getSmtpHost());
    }
}
