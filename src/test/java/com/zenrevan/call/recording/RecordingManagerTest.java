package com.zenrevan.call.recording;

import static com.zenrevan.call.billing.BillingTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.billing.BillingTestSupport;
import com.zenrevan.call.store.Recording;
import com.zenrevan.call.ui.LoadMoreAdapter;
import com.zenrevan.call.ui.MainActivity;
import com.zenrevan.encoder.AMREncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Manual recording from the main screen's record, pause and stop buttons, with PCM fed to AudioRecord. */
@RunWith(RobolectricTestRunner.class)
public class RecordingManagerTest {
    @Rule
    public final FreshPrefs freshPrefs = new FreshPrefs();

    /** Hands out the chunks the test queues, one a read; reads 0 bytes when there is none. */
    static class PcmFeed implements ShadowAudioRecord.AudioRecordSource {
        final LinkedBlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
        int queued;
        volatile int served;
        volatile int idleAt = -1;

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            try {
                byte[] chunk = chunks.poll(20, TimeUnit.MILLISECONDS);
                if (chunk == null) {
                    idleAt = served;
                    return 0;
                }
                System.arraycopy(chunk, 0, data, offset, chunk.length);
                served++;
                return chunk.length;
            } catch (InterruptedException e) {
                return 0;
            }
        }

        void add(byte[] chunk) {
            queued++;
            chunks.add(chunk);
        }

        /** Queues 10 AMR frames of PCM, waits until the recorder has handled them, returns them. */
        byte[] feed(int seed) throws Exception {
            byte[] chunk = new byte[3200];
            for (int i = 0; i < chunk.length / 2; i++) {
                short s = (short) (Math.sin((i + seed * 37) / (3.0 + seed)) * 9000);
                chunk[2 * i] = (byte) s;
                chunk[2 * i + 1] = (byte) (s >> 8);
            }
            add(chunk);
            waitFor(() -> idleAt == queued);
            return chunk;
        }
    }

    private final PcmFeed feed = new PcmFeed();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowAudioRecord.setSource(feed);
        BillingTestSupport.bindIabService();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private static int listed(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.pager);
        ListFragment list = (ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return ((android.widget.Adapter) ((LoadMoreAdapter) list.getListAdapter()).getWrappedAdapter()).getCount();
    }

    @Test
    public void recordPauseResumeStopWritesTheHeardPcmAndListsTheEntry() throws Exception {
        // WAV is chosen, but without a licence or trial the check keeps the default AMR
        PrefsStore.setFormatKey(RecordingFormat.WAV.ordinal());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecordingManager manager = App.getInstance().getRecordingManager();
        View record = activity.findViewById(R.id.activity_main_record_rec);
        View pause = activity.findViewById(R.id.activity_main_record_pause);
        View stop = activity.findViewById(R.id.record_stop);
        assertEquals(RecordingManager.State.STOP, manager.getState());
        assertFalse(stop.isEnabled());

        // the recorder drops its first two reads
        feed.add(new byte[320]);
        feed.add(new byte[320]);
        record.performClick();
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        heard.write(feed.feed(1));
        assertEquals(RecordingManager.State.RECORDING, manager.getState());
        assertFalse(record.isEnabled());
        assertTrue(pause.isEnabled() && stop.isEnabled());

        pause.performClick();
        feed.feed(2);
        assertEquals(RecordingManager.State.RECORDING_PAUSE, manager.getState());
        assertTrue(record.isEnabled());
        assertFalse(pause.isEnabled());

        record.performClick();
        heard.write(feed.feed(3));
        assertEquals(RecordingManager.State.RECORDING, manager.getState());
        stop.performClick();
        waitFor(() -> !Recording.fetchBefore(10, Long.MAX_VALUE, CallDirection.USER).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RecordingManager.State.STOP, manager.getState());
        assertTrue(record.isEnabled());
        assertFalse(stop.isEnabled());

        ArrayList<Recording> stored = Recording.fetchBefore(10, Long.MAX_VALUE, CallDirection.USER);
        assertEquals(1, stored.size());
        Recording recording = stored.get(0);
        assertEquals(RecordingFormat.AMR, recording.getFormat());
        assertEquals(400, recording.getDuration());
        File file = new File(recording.getFilePath());
        assertEquals(new File(PrefsStore.getRecordDir()).getCanonicalFile(), file.getParentFile().getCanonicalFile());
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        AMREncoder amr = new AMREncoder(expected);
        amr.init();
        byte[] out = new byte[heard.size()];
        expected.write(out, 0, amr.encode(heard.toByteArray(), out));
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(file.toPath()));

        // All and Mic list it, In and Out do not
        assertEquals(1, listed(activity, 0));
        assertEquals(1, listed(activity, 3));
        assertEquals(0, listed(activity, 1) + listed(activity, 2));
    }

    @Test
    public void sourceThatGivesNothingEndsTheRecordingWithoutFileOrEntry() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordingManager manager = App.getInstance().getRecordingManager();
        File dir = new File(PrefsStore.getRecordDir());
        int files = dir.exists() ? dir.list().length : 0;
        activity.findViewById(R.id.activity_main_record_rec).performClick();
        assertEquals(RecordingManager.State.RECORDING, manager.getState());
        waitFor(() -> manager.getState() == RecordingManager.State.STOP);
        assertTrue(activity.findViewById(R.id.activity_main_record_rec).isEnabled());
        assertTrue(Recording.fetchBefore(10, Long.MAX_VALUE, null).isEmpty());
        assertEquals(files, dir.list().length);
    }

    @Test
    public void recordingEventsReachOnlyThisApp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        App.getInstance().getRecordingManager().start();
        waitFor(() -> App.getInstance().getRecordingManager().getState() == RecordingManager.State.STOP);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertFalse(sent.isEmpty());
        for (Intent intent : sent) {
            assertEquals(App.getInstance().getPackageName(), intent.getPackage());
        }
    }

    @Test
    public void deniedMicrophoneStartsNoRecording() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.activity_main_record_rec).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked);
        activity.onRequestPermissionsResult(8, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(RecordingManager.State.STOP, App.getInstance().getRecordingManager().getState());
    }
}
