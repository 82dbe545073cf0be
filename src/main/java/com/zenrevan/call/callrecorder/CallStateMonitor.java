/*
 * Tracks phone-state broadcasts for one call at a time and decides whether and when the call
 * recorder should start. onPhoneStateChanged is the entry point: it moves phoneState and mode
 * through idle, offhook and ringing, and on an offhook with shouldRecord still false it asks
 * decideRecording, which reads preferences and the call filter and sets filterMatched. When
 * recording is chosen, a worker thread waits on lock for setPhoneNumber to deliver a number, then
 * starts recording on the bound service or asks App to start the recorder. A RecordingBroadcast
 * receiver restarts the recorder when recording is interrupted after it began.
 */
package com.zenrevan.call.callrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.broadcast.RecordingBroadcast;
import com.zenrevan.call.lists.NumberList;
import com.zenrevan.call.recording.CallDirection;

import java.util.HashMap;

import util.strings.codec.StringDecoder;

public class CallStateMonitor {
	
	private static final String TAG = StringDecoder.decode("");
	
	private final Object lock = new Object();
	
	/**
	 * Acts only on an interruption that arrives after the worker thread set recordingStarted;
	 * clearing the flag makes a repeated interruption do nothing until recording is started again.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			RecordingBroadcast broadcast = RecordingBroadcast.fromIntent(intent);
			if (broadcast == null) {
				return;
			}
			if ((broadcast.getState() == RecordingBroadcast.EventType.RecordingInterrupted) && (recordingStarted)) {
				App.log(TAG, StringDecoder.decode(""));
				app.startCallRecorder(isFilterMatched() ? 3 : 2);
				recordingStarted = false;
			}
		}
	};
	
	/**
	 * Registering in the constructor means interruption events reach the receiver as soon as a
	 * monitor exists.
	 */
	private App app;

	private boolean ringing = false;
	/**
	 * 3 is both the start value and the value restored on idle; offhook while still 3 is treated
	 * as mode 5.
	 */
	private int mode = 3;
	/**
	 * 0 after idle, 1 after offhook, 2 after ringing, as set in onPhoneStateChanged.
	 */
	private int phoneState = 0;
	private String phoneNumber = null;
	private boolean shouldRecord = false;
	private boolean recordingStarted = false;
	private boolean filterMatched = false;
	private CallDirection callDirection = CallDirection.NONE;
	
	/**
	 * Filled when a ringing call goes offhook, mapping the number to its String.hashCode; emptied
	 * only by reset.
	 */
	private HashMap<String, Integer> hashedNumbers = new HashMap<String, Integer>();
	
	public CallStateMonitor() {
		app = App.getInstance();
		app.registerReceiver(stateReceiver, new IntentFilter(RecordingBroadcast.ACTION_NAME));
	}
	
	private boolean isBluetoothConnected() {
		AudioManager audioManager = (AudioManager)App.getInstance().getSystemService(Context.AUDIO_SERVICE);
		App.log(TAG, StringDecoder.decode("") + audioManager.isBluetoothA2dpOn() + StringDecoder.decode("") + audioManager.isBluetoothScoOn() + StringDecoder.decode("") + PrefsStore.isBluetoothForced());
		// The forced preference counts as connected even when neither A2DP nor SCO is on.
		return (audioManager.isBluetoothA2dpOn()) || (audioManager.isBluetoothScoOn()) || (PrefsStore.isBluetoothForced());
	}
	
	/**
	 * Returns false for the Bluetooth skip or disabled recording, and for INCOMING or OUTGOING
	 * only when mode is 4 or 5 respectively. Every other filter returns true and only sets
	 * filterMatched: with LISTONLY a number in NumberList gives false and any other gives true,
	 * while EXCLUDELIST gives the reverse.
	 */
	private boolean decideRecording() {
		boolean result = false;
		if ((PrefsStore.skipOnBluetooth() && isBluetoothConnected())) {
			App.log(TAG, StringDecoder.decode(""));
			return false;
		}
		if (PrefsStore.isRecordingDisabled()) {
			App.log(TAG, StringDecoder.decode(""));
			return false;
		}
		PrefsStore.CallFilter filter = PrefsStore.getCallFilter();
		// INCOMING and OUTGOING leave it false; MANUAL sets it true again below.
		if (filter.ordinal() != PrefsStore.CallFilter.MANUAL.ordinal()) {
			filterMatched = false;
		}
		App.log(TAG, StringDecoder.decode("") + filter.name().toUpperCase());
		switch (filter) {
		case INCOMING:
			if (getMode() == 4) {
				result = true;
			}
			return result;
		case OUTGOING:
			if (getMode() == 5) {
				result = true;
			}
			return result;
		case LISTONLY:
			filterMatched = true;
			if (NumberList.contains(phoneNumber)) {
				filterMatched = false;
			}
			break;
		case EXCLUDELIST:
			filterMatched = true;
			if (!NumberList.contains(phoneNumber)) {
				filterMatched = false;
			}
			break;
		case MANUAL:
			filterMatched = true;
			break;
		default:
			break;
		}
		return true;
	}
	
	public int getPhoneState() {
		return phoneState;
	}
	
	public void setMode(int mode) {
		App.log(TAG, StringDecoder.decode("") + getModeName(mode));
		this.mode = mode;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		// Holding lock and calling notifyAll wakes the worker thread in onPhoneStateChanged as
		// soon as a number is stored.
		synchronized (lock) {
			App.log(TAG, StringDecoder.decode("") + (phoneNumber != null ? Integer.valueOf(phoneNumber.length()) : StringDecoder.decode("")));
			// A null number becomes the private_number string, so phoneNumber is never null after
			// this call.
			this.phoneNumber = (phoneNumber == null ? app.getString(R.string.private_number) : phoneNumber).replace(StringDecoder.decode(""), StringDecoder.decode(""));
			lock.notifyAll();
		}
	}
	
	/**
	 * Returns true only for ringing, or for offhook that follows ringing; idle and any other state
	 * return false. onPhoneStateChanged calls it only while shouldRecord is true, and a true
	 * result swallows the event.
	 */
	public boolean handlePhoneStateChange(Intent intent) {
		boolean handled = true;
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
			return false;
		}
		else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			if (ringing) {
				App.log(TAG, StringDecoder.decode(""));
				// phoneNumber is non-null here because ringing is only set after setPhoneNumber,
				// which replaces null.
				hashedNumbers.put(phoneNumber, Integer.valueOf(phoneNumber.hashCode()));
				ringing = false;
			} else {
				handled = false;
			}
		}
		else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
			App.log(TAG, StringDecoder.decode(""));
			setPhoneNumber(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
			ringing = true;
		} else {
			handled = false;
		}
		return handled;
	}
	
	public int getMode() {
		return mode;
	}
	
	/**
	 * Labels used only in log output; any value outside 0 to 5 gets the default label.
	 */
	public String getModeName(int mode) {
		switch (mode) {
		case 0:
			return StringDecoder.decode("");
		case 1:
			return StringDecoder.decode("");
		case 2:
			return StringDecoder.decode("");
		case 3:
			return StringDecoder.decode("");
		case 4:
			return StringDecoder.decode("");
		case 5:
			return StringDecoder.decode("");
		}
		return StringDecoder.decode("");
	}
	
	/**
	 * Idle always falls through to the idle branch, which finishes and shuts down the recorder
	 * service, but leaves shouldRecord set until reset is called. For example, an outgoing call
	 * with mode 3 goes offhook, mode becomes 5, callDirection OUT, phoneState 1, and
	 * decideRecording runs once.
	 */
	public void onPhoneStateChanged(Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		App.log(TAG, StringDecoder.decode("") + state);
		if ((shouldRecord) && (handlePhoneStateChange(intent))) {
			return;
		}
		else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
			phoneState = 0;
			mode = 3;
			CallRecorderService.finishRecording();
			CallRecorderService.shutdown();
		}
		else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			phoneState = 1;
			if (mode == 3) {
				setMode(5);
			}
			if (mode == 5) {
				callDirection = CallDirection.OUT;
			}
			else if (mode == 4) {
				// Reached only if setMode(4) was called before this offhook.
				callDirection = CallDirection.IN;
			}
		}
		else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
			phoneState = 2;
		}
		// shouldRecord acts as a once-per-call latch, so a later offhook does not start a second
		// recording.
		if ((phoneState == 1) && (!shouldRecord)) {
			shouldRecord = decideRecording();
			App.log(TAG, StringDecoder.decode("") + shouldRecord);
			if (shouldRecord) {
				// The wait runs off the broadcast thread so the receiver is not held up for up to
				// 1.5 s.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Give the phone number a short time to arrive before recording starts
						synchronized (lock) {
							// wait returns on notifyAll from setPhoneNumber or after 1500 ms, and
							// the code goes on either way, possibly with phoneNumber still null.
							if (phoneNumber == null) {
								try {
									App.log(TAG, StringDecoder.decode(""));
									lock.wait(1500L);
								}
								catch (InterruptedException e) {
									App.log(TAG, e.getMessage());
								}
							}
						}
						// Only this path sets recordingStarted, so the interruption receiver can
						// restart only recordings begun on a bound service.
						if (App.getInstance().isCallRecorderBound()) {
							App.log(TAG, StringDecoder.decode(""));
							CallRecorderService service = app.getCallRecorderService();
							if (service != null) {
								service.startRecording();
							}
							recordingStarted = true;
						} else {
							app.startCallRecorder(isFilterMatched() ? 3 : 2);
						}
					}
				}).start();
			}
		}
	}
	
	public HashMap<String, Integer> getHashedNumbers() {
		return hashedNumbers;
	}
	
	public CallDirection getCallDirection() {
		return callDirection;
	}

	public boolean isFilterMatched() {
		return filterMatched;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Clears per-call data but leaves phoneState, mode, filterMatched and recordingStarted as they
	 * were.
	 */
	public void reset() {
		ringing = false;
		hashedNumbers.clear();
		shouldRecord = false;
		callDirection = CallDirection.NONE;
		phoneNumber = null;
	}
}
