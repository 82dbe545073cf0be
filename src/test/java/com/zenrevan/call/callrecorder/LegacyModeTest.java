package com.zenrevan.call.callrecorder;

import static com.zenrevan.call.billing.BillingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zenrevan.call.App;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.recording.RecordingFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** CallRecorder in the legacy (root patch) mode where the patch is not to be had: the recording ends with an error. */
@RunWith(RobolectricTestRunner.class)
public class LegacyModeTest {
    @Rule
    public final FreshPrefs freshPrefs = new FreshPrefs();

    @Test
    public void legacySourceWithoutThePatchReportsAnError() throws Exception {
        final AtomicReference<String> error = new AtomicReference<>();
        CallRecorder recorder = new CallRecorder(App.getInstance(), App.getInstance().getCallStateMonitor(), true);
        recorder.setup(null, null, RecordingFormat.AMR, 100);
        recorder.start(new RecordingCallback() {
            public void onStarted() {
            }

            public void onError(String message) {
                error.set(String.valueOf(message));
            }

            public void onFinished(RecordingConfig config) {
            }
        });
        waitFor(() -> error.get() != null);
        assertEquals(1, recorder.getResultCode());
        assertFalse(recorder.isCapturing());
    }
}
