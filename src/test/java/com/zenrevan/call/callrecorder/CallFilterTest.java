package com.zenrevan.call.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.zenrevan.call.App;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.contacts.Contact;
import com.zenrevan.call.contacts.ContactJson;
import com.zenrevan.call.lists.NumberList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** CallStateMonitor's decision, per setting, as the started recorder service shows it; NumberList's matching. */
@RunWith(RobolectricTestRunner.class)
public class CallFilterTest {
    @Rule
    public final FreshPrefs freshPrefs = new FreshPrefs();
    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallRecorderService.class),
                Robolectric.buildService(CallRecorderService.class).create().get().onBind(null));
        PrefsStore.setPhoneList(ContactJson.toJson(new ArrayList<>(Arrays.asList(
                new Contact("Ann", "+1 555-0100", null)))).toString());
        setting("recording_disabled", false);
        setting("skip_on_bluetooth", false);
        setting("bluetooth_forced", false);
    }

    private void setting(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    /** Checks the start value CallStateMonitor hands the recorder service, -1 when the call is not recorded. */
    private void expect(int expected, PrefsStore.CallFilter filter, boolean incoming, String number) {
        PrefsStore.setFilterKey(filter.ordinal());
        while (shadowOf(app).getNextStartedService() != null) {
            // Robolectric lists each start twice
        }
        if (incoming) {
            CallRecordingTest.phone(app, TelephonyManager.EXTRA_STATE_RINGING, number);
        } else {
            app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        }
        CallRecordingTest.phone(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        final Intent[] started = new Intent[1];
        CallRecordingTest.await(expected == -1 ? 2000 : 60000,
                () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        CallRecordingTest.phone(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(expected, started[0] == null ? -1 : started[0].getIntExtra(CallRecorderService.EXTRA_AUDIO_SOURCE, -1));
    }

    @Test
    public void withoutLicenceEveryCallIsRecordedWhateverTheFilter() {
        expect(2, PrefsStore.CallFilter.INCOMING, false, "5550200");
        expect(2, PrefsStore.CallFilter.EXCLUDELIST, true, "5550100");
    }

    @Test
    public void disabledRecordingAndBluetoothCallsAreSkipped() {
        setting("skip_on_bluetooth", true);
        expect(2, PrefsStore.CallFilter.ALL, true, "5550200");
        setting("bluetooth_forced", true);
        expect(-1, PrefsStore.CallFilter.ALL, true, "5550200");
        setting("skip_on_bluetooth", false);
        setting("recording_disabled", true);
        expect(-1, PrefsStore.CallFilter.ALL, false, "5550200");
    }

    @Test
    public void numberListMatchesSavedNumbersWhateverTheirFormat() {
        assertTrue(NumberList.contains("5550100"));
        assertTrue(NumberList.contains("+15550100"));
        assertFalse(NumberList.contains("5550101"));
        assertFalse(NumberList.contains(null));
        PrefsStore.setPhoneList("not json");
        assertFalse(NumberList.contains("5550100"));
    }
}
