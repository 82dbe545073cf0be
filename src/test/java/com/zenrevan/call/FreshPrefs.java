package com.zenrevan.call;

import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The app's singletons (and FileProvider's and LocalBroadcastManager's) outlive the Application that
 * Robolectric makes for each test, and work that a test leaves running goes on in the next one: each
 * test starts them afresh, and ends the recording, call and playback it left, waiting for their threads.
 */
public class FreshPrefs extends ExternalResource {
    private static final String[] SINGLETONS = {"com.zenrevan.call.PrefsStore", "com.zenrevan.call.store.CallManager",
            "com.zenrevan.call.store.CallDatabase", "com.zenrevan.call.billing.BillingDatabase",
            "com.zenrevan.call.callrecorder.CallRecorderService", "com.zenrevan.call.system.ShellSession",
            "com.google.ads.consent.ConsentInformation"};

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Override
    protected void before() throws Exception {
        for (String name : SINGLETONS) {
            set(Class.forName(name), "instance", null);
        }
        set(FileProvider.class, "sCache", new HashMap<>());
        set(LocalBroadcastManager.class, "mInstance", null);
        App.debugMode = false;
    }

    @Override
    protected void after() {
        App app = App.getInstance();
        app.getRecordingManager().stop();
        app.getSettings().onPhoneStateChanged(new Intent().putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        if (app.getSessionTracker() != null) {
            app.getSessionTracker().release();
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
