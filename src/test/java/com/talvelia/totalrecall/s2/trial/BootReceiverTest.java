package com.talvelia.totalrecall.s2.trial;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.media.MediaRecorder;

import com.zenrevan.call.FreshPrefs;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The boot broadcast: on a listed model the sequence strategy opens its two audio sources once the
 * delay has passed; on another model nothing is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
	@Rule
	public final FreshPrefs freshPrefs = new FreshPrefs();

	private final List<Integer> openedSources = new ArrayList<Integer>();

	@Before
	public void recordOpenedSources() {
		ShadowAudioRecord.setSourceProvider(record -> {
			openedSources.add(record.getAudioSource());
			return new ShadowAudioRecord.AudioRecordSource() {
			};
		});
	}

	private void boot(String model) {
		ShadowBuild.setModel(model);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listedModelRunsBothStrategiesAfterTheDelay() {
		boot("GT-N7000");
		ShadowLooper.idleMainLooper(9999, TimeUnit.MILLISECONDS);
		assertEquals(0, openedSources.size());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList(MediaRecorder.AudioSource.VOICE_CALL, MediaRecorder.AudioSource.VOICE_UPLINK), openedSources);
	}

	@Test
	public void otherModelRunsNothing() {
		boot("Pixel 8");
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(0, openedSources.size());
	}
}
