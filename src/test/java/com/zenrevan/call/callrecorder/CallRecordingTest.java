package com.zenrevan.call.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.billing.BillingTestSupport;
import com.zenrevan.call.overlay.RecordWidget;
import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.store.Recording;
import com.zenrevan.call.ui.LoadMoreAdapter;
import com.zenrevan.call.ui.MainActivity;
import com.zenrevan.call.ui.RecordListAdapter;
import com.zenrevan.call.ui.RecordingListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** A call as Android reports it: phone-state broadcasts, the recorder service, the stored entry. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    @Rule
    public final FreshPrefs freshPrefs = new FreshPrefs();
    private App app;
    private ServiceController<CallRecorderService> service;

    /** A tone from the microphone, at the pace of 8 kHz 16-bit PCM. */
    public static final ShadowAudioRecord.AudioRecordSource TONE = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i + 1 < size; i += 2) {
                short s = (short) (8000 * Math.sin(i / 10.0));
                data[offset + i] = (byte) s;
                data[offset + i + 1] = (byte) (s >> 8);
            }
            sleep(Math.max(1, size / 16));
            return size;
        }
    };

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        ShadowAudioRecord.setSource(TONE);
        PrefsStore.setFilterKey(PrefsStore.CallFilter.ALL.ordinal());
        newService();
    }

    @After
    public void tearDown() {
        service.destroy();
        ShadowAudioRecord.clearSource();
    }

    // Android creates the service that App binds and starts.
    private void newService() {
        service = Robolectric.buildService(CallRecorderService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CallRecorderService.class),
                new ComponentName(app, CallRecorderService.class), service.get().onBind(null));
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void phone(Context app, String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or for at most the given time. */
    public static boolean await(long millis, Callable<Boolean> condition) {
        try {
            for (long end = System.currentTimeMillis() + millis; !condition.call(); sleep(10)) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            return true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Recording awaitStored(CallDirection direction) {
        assertTrue("no " + direction + " entry stored",
                await(60000, () -> !Recording.fetchBefore(10, Long.MAX_VALUE, direction).isEmpty()));
        return Recording.fetchBefore(10, Long.MAX_VALUE, direction).get(0);
    }

    private void run(long millis) {
        await(millis, () -> false);
    }

    private Intent answer() {
        final Intent[] start = new Intent[1];
        assertTrue("the call recorder service was not started",
                await(60000, () -> (start[0] = shadowOf(app).getNextStartedService()) != null));
        service.withIntent(start[0]).startCommand(0, 1);
        return start[0];
    }

    private RecordWidget widget() {
        WindowManager wm = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof RecordWidget) {
                return (RecordWidget) view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void press(RecordWidget widget, int buttonId) {
        View button = widget.findViewById(buttonId);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        touch(widget, MotionEvent.ACTION_DOWN, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
        touch(widget, MotionEvent.ACTION_UP, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
    }

    /** The numbers that a tab of the open main screen lists. */
    private static List<String> listed(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.pager);
        ListAdapter list = ((RecordingListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab)).getListAdapter();
        RecordListAdapter rows = (RecordListAdapter) ((LoadMoreAdapter) list).getWrappedAdapter();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            numbers.add(rows.getRecord(i).getNumber());
        }
        return numbers;
    }

    @Test
    public void incomingThenOutgoingCallAreRecordedAndStored() {
        BillingTestSupport.bindIabService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        phone(app, TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        phone(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(2, answer().getIntExtra(CallRecorderService.EXTRA_AUDIO_SOURCE, -1));
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(View.VISIBLE, widget().getVisibility());
        run(800);
        phone(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        Recording in = awaitStored(CallDirection.IN);
        assertEquals("5551234", in.getPhoneNumber());
        assertTrue(new File(in.getFilePath()).length() > 0);
        assertTrue(in.getDuration() > 0);
        assertTrue(await(10000, () -> listed(main.get(), 1).equals(Arrays.asList("5551234"))));

        service.destroy();
        assertNull(widget());
        newService();
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"));
        phone(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        answer();
        run(800);
        phone(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        Recording out = awaitStored(CallDirection.OUT);
        assertEquals("5559876", out.getPhoneNumber());
        assertTrue(new File(out.getFilePath()).length() > 0);
        assertEquals(1, Recording.fetchBefore(10, Long.MAX_VALUE, CallDirection.IN).size());
        assertTrue(await(10000, () -> listed(main.get(), 2).equals(Arrays.asList("5559876"))));
        assertEquals(Arrays.asList("5559876", "5551234"), listed(main.get(), 0));
        main.pause().stop().destroy();
    }

    @Test
    public void widgetPausesResumesStopsAndKeepsItsPlace() {
        phone(app, TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        phone(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        File dir = new File(PrefsStore.getRecordDir());
        List<String> earlier = dir.exists() ? Arrays.asList(dir.list()) : new ArrayList<String>();
        answer();
        RecordWidget widget = widget();
        touch(widget, MotionEvent.ACTION_DOWN, 300, 300);
        touch(widget, MotionEvent.ACTION_MOVE, 350, 370);
        assertEquals(50, PrefsStore.getOverlayX());
        assertEquals(70, PrefsStore.getOverlayY());

        run(800);
        File found = null;
        for (File recorded : dir.listFiles()) {
            found = earlier.contains(recorded.getName()) ? found : recorded;
        }
        File file = found;
        press(widget, R.id.CSStop);
        run(300);
        long paused = file.length();
        run(500);
        assertEquals(paused, file.length());
        press(widget, R.id.CSStop);
        assertTrue(await(20000, () -> file.length() > paused));

        press(widget, R.id.CSPause);
        Recording kept = awaitStored(CallDirection.IN);
        assertEquals(file.getAbsolutePath(), kept.getFilePath());
    }

    @Test
    public void widgetWaitingForTheUserOffersItsRecordButton() {
        service.withIntent(new Intent(app, CallRecorderService.class).putExtra(CallRecorderService.EXTRA_AUDIO_SOURCE, 3))
                .startCommand(0, 1);
        ImageView record = widget().findViewById(R.id.CSStop);
        assertEquals(R.drawable.widget_record_record, shadowOf(record.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void standbyServiceRunsInTheForegroundWhenEnabled() {
        StandbyService standby = Robolectric.buildService(StandbyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, StandbyService.class), standby.onBind(null));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("standby_enabled", true).commit();
        app.startSession();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("standby_enabled", false).commit();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(StandbyService.class.getName(), start.getComponent().getClassName());
        standby.onStartCommand(start, 0, 1);
        assertNotNull(shadowOf(standby).getLastForegroundNotification());
    }
}
