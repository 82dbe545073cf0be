package com.zenrevan.call.callrecorder;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.broadcast.RecordingBroadcast;
import com.zenrevan.call.contacts.ContactNameResolver;
import com.zenrevan.call.overlay.RecordWidget;
import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.store.CallDatabase;
import com.zenrevan.call.store.CallManager;
import com.zenrevan.call.store.Recording;
import com.zenrevan.call.ui.RecordNamingDialog;

/**
 * Records one call: App.startCallRecorder starts and binds it while CallStateMonitor sees the call
 * off hook. It runs in the foreground, shows the floating RecordWidget, records with CallRecorder
 * (which stops when the monitor's phone state goes idle), then stores the entry and announces it.
 * EXTRA_AUDIO_SOURCE carries CallStateMonitor's start value: 3 when the call filter leaves the
 * choice to the user (the widget waits for its record button), 2 to record at once.
 */
public class CallRecorderService extends Service implements RecordingCallback {
    public static final String EXTRA_AUDIO_SOURCE = "audio_source";
    public static final Object LOCK = new Object();
    private static final String TAG = "CallRecorderService";
    private static final int NOTIFICATION_ID = 1;
    private static CallRecorderService instance;

    private final IBinder binder = new LocalBinder();
    private CallRecorder recorder;
    private RecordWidget widget;
    private CallDirection direction;
    private String phoneNumber;
    private String contactName;
    private long startTime;

    public class LocalBinder extends Binder {
        public CallRecorderService getService() {
            return CallRecorderService.this;
        }
    }

    /**
     * The audio-source strategy a fresh install records with: the list index that
     * RecordingConfig.mapStatusCode turns into MediaRecorder.AudioSource.VOICE_CALL.
     */
    public static int getDefaultRecordingMethod() {
        return 1;
    }

    /**
     * The call has ended: a running recorder stops and its recording is stored.
     */
    public static void finishRecording() {
        CallRecorderService service = instance;
        if (service != null && service.recorder != null) {
            service.recorder.setStopMode(3);
        }
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }

    /**
     * Clears the finished call from the monitor; a service still waiting for the user's record
     * button ends here, one that records ends once its recording is stored.
     */
    public static void shutdown() {
        App.getInstance().getCallStateMonitor().reset();
        CallRecorderService service = instance;
        if (service != null && service.recorder == null) {
            service.finish();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, App.getInstance().buildServiceNotification(R.drawable.total,
                getString(R.string.recording), getString(R.string.app_name), getString(R.string.waiting), true, false));
        boolean waitForUser = intent != null && intent.getIntExtra(EXTRA_AUDIO_SOURCE, 2) == 3;
        if (widget == null) {
            try {
                widget = new RecordWidget(this, waitForUser, R.layout.record_widget);
                widget.makeVisible();
            } catch (Exception e) {
                // No overlay permission: the call is recorded without the widget.
                App.log(TAG, e.getMessage());
                widget = null;
            }
        }
        if (!waitForUser) {
            startRecording();
        }
        return START_NOT_STICKY;
    }

    public void startRecording() {
        if (recorder != null) {
            return;
        }
        CallStateMonitor monitor = App.getInstance().getCallStateMonitor();
        direction = monitor.getCallDirection();
        phoneNumber = monitor.getPhoneNumber();
        contactName = ContactNameResolver.resolveName(phoneNumber);
        startTime = System.currentTimeMillis();
        recorder = new CallRecorder(this, monitor, false);
        recorder.setup(phoneNumber, contactName, PrefsStore.getRecordFormat(),
                RecordingConfig.mapStatusCode(PrefsStore.getRecordingMethod()));
        String number = phoneNumber == null ? "" : phoneNumber;
        RecordingConfig config = recorder.getParams();
        config.setOutputDir(PrefsStore.getRecordDir());
        config.setFileName(RecordNamingDialog.buildFileName(RecordNamingDialog.readOptions(), number,
                contactName == null ? number : contactName, direction, startTime));
        if (config.getFileName().length() == 0 || config.getOutputFile().exists()) {
            // The naming options can give no name, or an earlier recording's
            config.setFileName(config.getFileName() + startTime);
        }
        recorder.start(this);
        App.getInstance().setRecordingRunning(true);
    }

    public void stopRecording() {
        if (recorder != null) {
            recorder.setStopMode(3);
        }
    }

    public void setPaused(boolean paused) {
        if (recorder != null) {
            recorder.setStopMode(paused ? 1 : 0);
        }
    }

    @Override
    public void onStarted() {
        App.log(TAG, "Recording " + direction + " call");
        if (widget != null) {
            widget.showState(0);
        }
        App.getInstance().showNotification(NOTIFICATION_ID, App.getInstance().buildServiceNotification(R.drawable.total,
                getString(R.string.recording), getString(R.string.app_name), getString(R.string.status_recording), true, false));
    }

    @Override
    public void onError(String message) {
        App.log(TAG, "Recording failed: " + message);
        if (widget != null) {
            widget.showState(1);
        }
        recorder.close();
        recorder.deleteRecording();
        finish();
    }

    @Override
    public void onFinished(RecordingConfig config) {
        recorder.close();
        long endTime = System.currentTimeMillis();
        Recording recording = new Recording(direction, phoneNumber, contactName,
                config.getOutputFile().getAbsolutePath(), config.getFormat());
        recording.setStartTime(startTime);
        recording.setEndTime(endTime);
        recording.setDuration(endTime - startTime);
        recording.save(App.getInstance().getWritableDb());
        CallManager callManager = CallManager.getCurrentInstance();
        if (callManager != null) {
            callManager.addRecording(recording.getId());
        }
        if (widget != null) {
            widget.showState(2);
        }
        RecordingBroadcast.EventType event = RecordingBroadcast.EventType.RecordingStored;
        if (PrefsStore.isPromptSaveEnabled()) {
            // Queued for the save prompt, whose "keep" announces it as stored.
            CallDatabase.CallTable.insertCall(contactName, phoneNumber, (int) recording.getId(), direction.ordinal(),
                    0, 0, CallDatabase.CallTable.unsetId, null, (int) (endTime - startTime), null, 0, null,
                    startTime, recording.getFilePath());
            if (CallDatabase.CallTable.hasRowWithStatus()) {
                event = RecordingBroadcast.EventType.PromptSave;
            }
        }
        new RecordingBroadcast().setState(event).send();
        finish();
    }

    private void finish() {
        App.getInstance().stopCallRecorder();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (widget != null) {
            widget.detach();
            widget = null;
        }
        stopForeground(true);
        if (recorder != null) {
            App.getInstance().setRecordingRunning(false);
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
