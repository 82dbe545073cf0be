package com.zenrevan.call.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.contacts.Contact;
import com.zenrevan.call.contacts.ContactJson;
import com.zenrevan.call.lists.NumberList;

import org.junit.Before;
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

    /** The start value CallStateMonitor hands the recorder service, or -1 when the call is not recorded. */
    private int call(PrefsStore.CallFilter filter, boolean incoming, String number) {
        PrefsStore.setFilterKey(filter.ordinal());
        if (incoming) {
            CallRecordingTest.phone(app, TelephonyManager.EXTRA_STATE_RINGING, number);
        } else {
            app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        }
        CallRecordingTest.phone(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
        }
        CallRecordingTest.phone(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        return started == null ? -1 : started.getIntExtra(CallRecorderService.EXTRA_AUDIO_SOURCE, -1);
    }

    @Test
    public void withoutLicenceEveryCallIsRecordedWhateverTheFilter() {
        assertEquals(2, call(PrefsStore.CallFilter.INCOMING, false, "5550200"));
        assertEquals(2, call(PrefsStore.CallFilter.EXCLUDELIST, true, "5550100"));
    }

    @Test
    public void disabledRecordingAndBluetoothCallsAreSkipped() {
        setting("skip_on_bluetooth", true);
        assertEquals(2, call(PrefsStore.CallFilter.ALL, true, "5550200"));
        setting("bluetooth_forced", true);
        assertEquals(-1, call(PrefsStore.CallFilter.ALL, true, "5550200"));
        setting("skip_on_bluetooth", false);
        setting("recording_disabled", true);
        assertEquals(-1, call(PrefsStore.CallFilter.ALL, false, "5550200"));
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
