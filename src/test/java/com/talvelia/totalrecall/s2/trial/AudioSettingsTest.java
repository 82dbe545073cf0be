package com.talvelia.totalrecall.s2.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrevan.call.App;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.callrecorder.CallRecorderService;
import com.zenrevan.call.callrecorder.CallRecordingTest;
import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.recording.RecordingFormat;
import com.zenrevan.call.recording.RecordingManager;
import com.zenrevan.call.store.Recording;
import com.zenrevan.call.ui.RootInstallDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AudioSettings started directly, bound to the real TotalRecallService: each setting changed on
 * the screen is read back by a newly opened screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingsTest {
	@Rule
	public final FreshPrefs freshPrefs = new FreshPrefs();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ITotalRecallService service;

	@Before
	public void bindTheService() {
		Application app = RuntimeEnvironment.getApplication();
		IBinder binder = Robolectric.setupService(TotalRecallService.class).onBind(new Intent(app, TotalRecallService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TotalRecallService.class), binder);
		service = ITotalRecallService.Stub.asInterface(binder);
	}

	@After
	public void clearTheMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	private static AudioSettings open() {
		return Robolectric.buildActivity(AudioSettings.class).setup().get();
	}

	/** Runs the picker the screen started for result and hands its result back to the screen. */
	private static void pick(AudioSettings screen, int button, String value) throws Exception {
		screen.findViewById(button).performClick();
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		Class<? extends Activity> type = Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class);
		Activity picker = Robolectric.buildActivity(type, request).setup().get();
		((EditText) picker.findViewById(R.id.s2_picker_value)).setText(value);
		picker.findViewById(R.id.s2_picker_ok).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static boolean checked(Activity screen, int id) {
		return ((CompoundButton) screen.findViewById(id)).isChecked();
	}

	/** The radios reach the program's record format, and an unpaid install keeps reading AMR. */
	@Test
	public void formatRadiosGoThroughTheServiceAndStayBehindTheLicence() {
		AudioSettings screen = open();
		assertTrue(checked(screen, R.id.audio_type_amr));
		screen.findViewById(R.id.audio_type_wav).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(checked(screen, R.id.audio_type_amr));
		screen.findViewById(R.id.audio_type_3gpp).performClick();
		assertFalse(checked(screen, R.id.audio_type_wav));

		assertEquals(RecordingFormat.AMR, PrefsStore.getRecordFormat());
		AudioSettings again = open();
		assertTrue(checked(again, R.id.audio_type_amr));
		assertFalse(checked(again, R.id.audio_type_3gpp));
	}

	@Test
	public void limitsFromThePickersAndTheirCheckboxesReadBack() throws Exception {
		AudioSettings screen = open();
		pick(screen, R.id.max_duration_value, "90");
		pick(screen, R.id.min_duration_value, "5");
		pick(screen, R.id.max_size_value, "2048");
		screen.findViewById(R.id.max_duration).performClick();
		screen.findViewById(R.id.max_size).performClick();

		AudioSettings again = open();
		assertEquals("1:30", ((Button) again.findViewById(R.id.max_duration_value)).getText().toString());
		assertEquals("0:05", ((Button) again.findViewById(R.id.min_duration_value)).getText().toString());
		assertEquals("2048 KB", ((Button) again.findViewById(R.id.max_size_value)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.max_duration)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.min_duration)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.max_size)).isChecked());
		assertEquals(5, service.getMinDuration());
	}

	@Test
	public void destinationPickedUnderTheRootReadsBackAndTakesTheNextRecording() throws Exception {
		File calls = folder.newFolder("calls");
		folder.newFile("note.txt");
		AudioSettings screen = open();
		Intent request = new Intent(screen, DestinationPickerDialog.class)
				.putExtra(DestinationPickerDialog.EXTRA_DIRECTORIES, true)
				.putExtra(DestinationPickerDialog.EXTRA_ROOT, folder.getRoot().getAbsolutePath());
		DestinationPickerDialog picker = Robolectric.buildActivity(DestinationPickerDialog.class, request).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.s2_picker_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		picker.findViewById(R.id.s2_picker_ok).performClick();
		shadowOf(screen).callOnActivityResult(3, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		assertEquals(calls.getAbsolutePath(), service.getDestination());
		assertEquals(calls.getAbsolutePath(), ((TextView) open().findViewById(R.id.destination)).getText().toString());

		ShadowAudioRecord.setSource(CallRecordingTest.TONE);
		RecordingManager recorder = App.getInstance().getRecordingManager();
		recorder.start();
		CallRecordingTest.await(500, () -> false);
		recorder.stop();
		// Robolectric gives two ordered broadcasts to one receiver only when the looper runs between them.
		ShadowLooper.idleMainLooper();
		assertTrue(CallRecordingTest.await(20000, () -> !Recording.fetchBefore(1, Long.MAX_VALUE, CallDirection.USER).isEmpty()));
		File recorded = new File(Recording.fetchBefore(1, Long.MAX_VALUE, CallDirection.USER).get(0).getFilePath());
		assertEquals(calls, recorded.getParentFile());
		assertTrue(recorded.length() > 0);
	}

	/** A call as Android reports it, with the recorder service that App starts for it; returns the start, or null. */
	private static Intent call(Application app) {
		ServiceController<CallRecorderService> recorder = Robolectric.buildService(CallRecorderService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CallRecorderService.class),
				new ComponentName(app, CallRecorderService.class), recorder.get().onBind(null));
		CallRecordingTest.phone(app, TelephonyManager.EXTRA_STATE_RINGING, "5550123");
		CallRecordingTest.phone(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		Intent[] start = new Intent[1];
		if (CallRecordingTest.await(3000, () -> (start[0] = shadowOf(app).getNextStartedService()) != null))
			recorder.withIntent(start[0]).startCommand(0, 1);
		return start[0];
	}

	private static void hangUp(Application app) {
		CallRecordingTest.phone(app, TelephonyManager.EXTRA_STATE_IDLE, null);
	}

	@Test
	public void callsOptionStopsCallRecordingAndFixRecordingTurnsItBackOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		service.toggleCallsType();
		assertEquals(CallType.NONE.ordinal(), service.getCalls());
		assertNull(call(app));
		hangUp(app);

		AudioSettings screen = open();
		screen.findViewById(R.id.fix_call_recording).performClick();
		assertEquals(CallType.BOTH.ordinal(), service.getCalls());
		assertNotNull(call(app));
		hangUp(app);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(RecordingSettingsWizard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(choice.isShowing());

		screen.showDialog(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fix_recording_btn_0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RootInstallDialog);
	}

	/** Opens the screen's recording strategy choice and starts the screen behind the given button. */
	private static Activity strategy(int button) {
		AudioSettings screen = open();
		screen.findViewById(R.id.recording_strategy).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		Class<? extends Activity> type = request.getComponent().getClassName().equals(SettingsWizard.class.getName())
				? SettingsWizard.class : RecordingSettingsWizard.class;
		return Robolectric.buildActivity(type, request).setup().get();
	}

	@Test
	public void methodChosenInManualSettingsIsTheSourceThatTheCallRecorderOpens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity wizard = strategy(DialogInterface.BUTTON_NEGATIVE);
		ListView methods = (ListView) wizard.findViewById(R.id.s2_methods);
		assertEquals("Voice call", methods.getItemAtPosition(methods.getCheckedItemPosition()));
		assertEquals("Microphone", methods.getItemAtPosition(3));
		methods.performItemClick(null, 3, 3);
		assertTrue(wizard.isFinishing());

		List<Integer> opened = new ArrayList<>();
		ShadowAudioRecord.setSourceProvider(record -> {
			opened.add(record.getAudioSource());
			return CallRecordingTest.TONE;
		});
		assertNotNull(call(app));
		assertTrue(CallRecordingTest.await(20000, () -> !opened.isEmpty()));
		hangUp(app);
		assertEquals(Arrays.asList(MediaRecorder.AudioSource.MIC), opened);
	}

	@Test
	public void autoTestsKeepTheFirstSourceThatGivesSoundOrSayThatNoneDid() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				Arrays.fill(data, offset, offset + size, (byte) 0);
				return size;
			}
		});
		Activity wizard = strategy(DialogInterface.BUTTON_POSITIVE);
		assertEquals(wizard.getString(R.string.s2_auto_test_failed), ((TextView) wizard.findViewById(R.id.s2_auto_test_result)).getText().toString());
		assertEquals(1, PrefsStore.getRecordingMethod());

		ShadowAudioRecord.setSource(CallRecordingTest.TONE);
		wizard = strategy(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Recording with Voice downlink", ((TextView) wizard.findViewById(R.id.s2_auto_test_result)).getText().toString());
		assertEquals(0, PrefsStore.getRecordingMethod());
	}
}
