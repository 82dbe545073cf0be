package com.zenrevan.call.ui;

import static com.zenrevan.call.billing.BillingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.support.LogReporter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    @Rule
    public FreshPrefs freshPrefs = new FreshPrefs();

    private static PreferenceFragment open() {
        GeneralSettingPreference activity = Robolectric.buildActivity(GeneralSettingPreference.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
    }

    private static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private static String text(int id) {
        return App.getInstance().getString(id);
    }

    @Test
    public void troubleshootRefusesEmptyIssueEmptyEmailAndBadAddressThenSends() throws Exception {
        click(open().getPreferenceScreen().getPreference(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView email = (TextView) dialog.findViewById(R.id.email);
        email.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(text(R.string.issue_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.notes)).setText("calls are silent");
        email.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(text(R.string.email_field_cannot_be_empty_), ShadowToast.getTextOfLatestToast());
        email.setText("not an address");
        email.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(text(R.string.email_address_does_not_appear_to_be_a_valid_one_), ShadowToast.getTextOfLatestToast());
        assertTrue(email.isEnabled());

        // a valid form is sent in the background; the hidden log file name stops it at its first error
        email.setText("user@example.com");
        email.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertFalse(email.isEnabled());
        TextView result = (TextView) dialog.findViewById(R.id.thanksSubmission);
        waitFor(() -> text(R.string.server_is_currently_unavailable_error_01_).equals(result.getText().toString()));
    }

    @Test
    public void lockNeedsAPasswordThenMainActivityAsksForItAndClosesWhenNotPassed() {
        PreferenceFragment fragment = open();
        CheckBoxPreference lock = (CheckBoxPreference) fragment.findPreference(PrefsStore.passwordLockKey);
        assertFalse(lock.getOnPreferenceChangeListener().onPreferenceChange(lock, true));
        assertEquals(text(R.string.password_not_set), ShadowToast.getTextOfLatestToast());

        click(fragment.findPreference(PrefsStore.passwordKey));
        EditText input = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_input);
        input.setText("1234");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("1234", PrefsStore.getPassword());
        assertTrue(lock.getOnPreferenceChangeListener().onPreferenceChange(lock, true));
        lock.setChecked(true);
        assertTrue(PrefsStore.isPasswordLockEnabled());

        PrefsStore.setBooleanSettingTrue(); // as after the first start
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PasswordActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(888, asked.requestCode);

        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, asked.intent).setup().get();
        ((EditText) password.findViewById(R.id.password_input)).setText("12");
        password.findViewById(R.id.password_ok_btn).performClick();
        assertFalse(password.isFinishing());
        assertEquals(text(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.password_input)).setText("1234");
        password.findViewById(R.id.password_ok_btn).performClick();
        assertTrue(password.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());

        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void licenceCheckGetsNoStatusAndThenWaitsFiveMinutes() throws Exception {
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Preference check = open().getPreferenceScreen().getPreference(1);
        click(check);
        waitFor(() -> text(R.string.server_error_2_).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PrefsStore.getLastLicenseRequestTime() > 0);
        click(check);
        waitFor(() -> text(R.string.you_recently_sent_a_request_please_try_again_later_).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logReportWaitsAMinuteAfterTheLastOne() {
        LogReporter reporter = new LogReporter();
        assertTrue(reporter.isCooldownOver());
        PrefsStore.setLastLogSendTime(System.currentTimeMillis() - 30000);
        assertFalse(reporter.isCooldownOver());
        assertEquals(text(R.string.you_recently_sent_a_log_please_wait_a_little_while_before_sending_another_),
                reporter.sendReport("a@b.example", "notes", App.getInstance().getLogger().getFile()));
        PrefsStore.setLastLogSendTime(System.currentTimeMillis() - 61000);
        assertTrue(reporter.isCooldownOver());
    }
}
