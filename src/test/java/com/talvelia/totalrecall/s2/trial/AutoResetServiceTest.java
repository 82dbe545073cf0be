package com.talvelia.totalrecall.s2.trial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.zenrevan.call.App;
import com.zenrevan.call.callrecorder.CallRecordingTest;

import com.zenrevan.call.FreshPrefs;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/**
 * The auto-reset broadcast ends the process unless TotalRecallService says a recording runs.
 * Robolectric's activity manager knows no running services, so peekService is given the running
 * TotalRecallService's binder as Android would: only while it is bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AutoResetServiceTest.ShadowPeekService.class)
public class AutoResetServiceTest {
	@Rule
	public final FreshPrefs freshPrefs = new FreshPrefs();

	@Implements(BroadcastReceiver.class)
	public static class ShadowPeekService extends ShadowBroadcastReceiver {
		static IBinder running;

		/** The running service's binder while a connection holds it bound (nothing else binds here). */
		@Implementation
		protected IBinder peekService(Context context, Intent service) {
			boolean bound = !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty();
			return bound && TotalRecallService.class.getName().equals(service.getComponent().getClassName()) ? running : null;
		}
	}

	private Application app;

	@Before
	public void startTheService() {
		app = RuntimeEnvironment.getApplication();
		ShadowPeekService.running = Robolectric.setupService(TotalRecallService.class).onBind(new Intent(app, TotalRecallService.class));
	}

	@After
	public void clearTheMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	private void autoReset() {
		app.sendBroadcast(new Intent(app, AutoResetService.class));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void endsTheProcessWhenNothingRecords() {
		autoReset();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void keepsTheProcessWhileARecordingRunsAndEndsItAfter() {
		// A microphone that hears something: the recording runs until it is stopped.
		ShadowAudioRecord.setSource(CallRecordingTest.TONE);
		App.getInstance().getRecordingManager().start();
		ShadowLooper.idleMainLooper();
		autoReset();
		App.getInstance().getRecordingManager().stop();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		autoReset();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
