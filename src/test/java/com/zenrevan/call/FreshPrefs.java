package com.zenrevan.call;

import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The app's singletons (and LocalBroadcastManager's) outlive the Application that
 * Robolectric makes for each test, and work that a test leaves running goes on in the next one: each
 * test starts them afresh, and ends the recording, call and playback it left, waiting for their threads.
 * PrefsStore keeps the first test's storage as the recordings folder: every test gets that storage, emptied.
 */
public class FreshPrefs extends ExternalResource {
    private static final String[] SINGLETONS = {"com.zenrevan.call.PrefsStore", "com.zenrevan.call.store.CallManager",
            "com.zenrevan.call.store.CallDatabase", "com.zenrevan.call.billing.BillingDatabase",
            "com.zenrevan.call.callrecorder.CallRecorderService", "com.zenrevan.call.system.ShellSession",
            "com.google.ads.consent.ConsentInformation"};

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    private static void empty(File folder) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            empty(files[i]);
            files[i].delete();
        }
    }

    @Override
    protected void before() throws Exception {
        for (String name : SINGLETONS) {
            set(Class.forName(name), "instance", null);
        }
        set(LocalBroadcastManager.class, "mInstance", null);
        App.userSeeking = false;
        File storage = new File((String) field(PrefsStore.class, "DEFAULT_RECORD_DIR").get(null));
        empty(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    @Override
    protected void after() {
        App app = App.getInstance();
        app.getRecordingManager().stop();
        app.getCallStateMonitor().onPhoneStateChanged(new Intent().putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        if (app.getAudioPlayer() != null) {
            app.getAudioPlayer().release();
        }
        // what those threads post then reaches this test's main looper, which Robolectric clears
        for (long end = System.currentTimeMillis() + 10000; runsAppCode() && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean runsAppCode() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.zenrevan.")) {
                    return true;
                }
            }
        }
        return false;
    }
}
