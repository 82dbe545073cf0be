/*
 * Central application object that holds the app-wide state and wires it together. onCreate
 * publishes the singleton and creates the database helper and recording manager. It then runs
 * startSession, which logs session details, registers activity callbacks, initialises ads,
 * optionally starts standby and finally creates the audio player. Two foreground services, standby
 * and call recorder, are started and bound from here, and their bound flags and references are
 * kept in fields that their connection callbacks update. The class also builds service
 * notifications and ad requests, and keeps a reference count that holds a recording service bound.
 */
package com.zenrevan.call;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import ads.common.data.model.PendingAd;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.talvelia.totalrecall.s2.trial.R;
import com.talvelia.totalrecall.s2.trial.TotalRecallService;
import com.zenrevan.call.callrecorder.CallRecorderService;
import com.zenrevan.call.callrecorder.CallStateMonitor;
import com.zenrevan.call.callrecorder.StandbyService;
import com.zenrevan.call.recording.AudioPlayer;
import com.zenrevan.call.recording.RecordingManager;
import com.zenrevan.call.store.DatabaseHelper;
import com.zenrevan.call.support.LogFile;
import com.zenrevan.call.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Registers itself for activity lifecycle events in startSession; only the resume and destroy
 * events of MainActivity change any state.
 */
public class App extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Assigned in onCreate, so getInstance and the static log helper return null or fail if used
     * before the application is created.
     */
    private static App instance;
    /**
     * Set true only once onServiceConnected runs, and cleared by stopCallRecorder before it
     * unbinds; startCallRecorder returns early while it is true.
     */
    private boolean callRecorderBound;
    private CallRecorderService callRecorderService;
    private boolean standbyBound;
    /**
     * Records what callers asked for, separately from the binding state. Example:
     * startCallRecorder sets it true and the bind is pending; stopCallRecorder sets it false and
     * returns because nothing is bound yet; when the connection arrives it sees false and calls
     * stopCallRecorder again, which now unbinds and stops the service.
     */
    private boolean callRecordingRequested;
    private StandbyService standbyService;
    private CallStateMonitor callStateMonitor = null;
    private DatabaseHelper dbHelper;
    private AudioPlayer audioPlayer;
    public Notification lastNotification = null;
    public static boolean userSeeking;
    private LogFile logger;
    public final AtomicReference<PendingAd> adRequestHolder = new AtomicReference<>();
    private boolean mainActivityVisible;
    /**
     * Keeps standbyBound and standbyService in step; on disconnect both are cleared, so a later
     * startStandby binds again.
     */
    private ServiceConnection standbyConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            standbyBound = true;
            StandbyService.LocalBinder localBinder = (StandbyService.LocalBinder) iBinder;
            standbyService = localBinder.getService();
            log("App", "StandbyService is now bound");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            standbyService = null;
            standbyBound = false;
            log("App", "StandbyService has been unexpectedly disconnected!");
        }
    };
    private ServiceConnection callRecorderConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            callRecorderBound = true;
            CallRecorderService.LocalBinder localBinder = (CallRecorderService.LocalBinder) iBinder;
            App.this.callRecorderService = localBinder.getService();
            log("App", "CallRecorderService is now bound");
            if (!callRecordingRequested) {
                // stopCallRecorder came before the connection
                stopCallRecorder();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            callRecorderService = null;
            callRecorderBound = false;
            log("App", "CallRecorderService has been unexpectedly disconnected!");
        }
    };
    private RecordingManager recordingManager;
    /**
     * Number of recordings reported as started but not yet ended; only the transitions 0 to 1 and
     * 1 to 0 bind or unbind.
     */
    private int recordingsRunning;
    /**
     * Both callbacks are empty because only the existence of the binding is used; the service
     * reference is never read.
     */
    private final ServiceConnection recordingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };


    /**
     * Depends on getInstance being set, so it works only after onCreate has assigned the
     * singleton.
     */
    public static void log(String tag, String msg) {
        getInstance().getLogger().appendLog(tag, msg);
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Creates a new formatter on each call, so callers on different threads never share one
     * SimpleDateFormat instance; the result is day-first with a 24-hour clock, wrapped in square
     * brackets.
     */
    public static String getTimestamp() {
        return new SimpleDateFormat("[dd/MM/yyyy HH:mm:ss]").format(Calendar.getInstance().getTime());
    }

    /**
     * The builder's channel id must match the channel created further down for the notification to
     * show on Android O and newer. The built notification is also kept in lastNotification for
     * reuse.
     */
    public Notification buildServiceNotification(int icon, String ticker, String title, String body, boolean isOngoing, boolean vibrate) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel-service");
        builder.setColor(2111339);
        builder.setContentText(body);
        builder.setContentTitle(title);
        builder.setSmallIcon(icon);

        builder.setAutoCancel(true);
        builder.setOngoing(true);
        builder.setTicker(ticker);
        builder.setContentIntent(pendingIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        // On Lollipop and newer, vibrate also makes the notification public on the lock screen and
        // sets an empty vibration pattern.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && vibrate) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC).setVibrate(new long[0]);
        }

        // Ongoing notifications get an indeterminate progress bar; max and progress are zero
        // because the bar shows no amount.
        if (isOngoing)
        builder.setProgress(0,0,true);
        NotificationManager nm = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));
        // Runs on every build; creating a channel whose id already exists does not duplicate it,
        // so repeated calls are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            NotificationChannel ch = new NotificationChannel("channel-service", getString(R.string.app_name)+" Service", NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(ch);
        }

        return lastNotification = builder.build();
    }

    /**
     * Without the non-personalised preference, a plain request with no network extras is returned.
     */
    public AdRequest buildAdRequest() {
        Bundle bundle = null;
        // "npa" = "1" asks AdMob for non-personalized ads
        if (PrefsStore.isNonPersonalizedAds()) {
            bundle = new Bundle();
            bundle.putString("npa", "1");
        }
        return bundle != null ?
                new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build() :
                new AdRequest.Builder().build();
    }

    public void cancelNotification(int notificationID) {
        NotificationManager nm = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));
        nm.cancel(notificationID);
    }

    /**
     * A null notification is ignored, so callers can pass lastNotification before any has been
     * built.
     */
    public void showNotification(int nID, Notification n) {
        if (n == null) {
            return;
        }

        NotificationManager nm = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));
        if (nm != null)
            nm.notify(nID, n);
    }

    /**
     * MultiDex must be installed here, before onCreate, so classes in secondary dex files can be
     * loaded by the rest of startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    /**
     * Binds with auto-create and also starts the service, so it keeps running until stopService as
     * well as unbind. On O and newer the foreground start requires the service to promote itself.
     * While already bound, the new audio source is ignored.
     */
    public void startCallRecorder(int audioSource) {
        callRecordingRequested = true;
        if (callRecorderBound)
            return;

        log("App", "Starting call recorder service ...");
        Intent intent = new Intent(this, CallRecorderService.class);
        intent.putExtra(CallRecorderService.EXTRA_AUDIO_SOURCE, audioSource);
        bindService(intent, callRecorderConnection, Context.BIND_AUTO_CREATE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Returns null until the connection callback has run, even if a bind is in progress.
     */
    public CallRecorderService getCallRecorderService() {
        return callRecorderBound ? callRecorderService : null;
    }

    public RecordingManager getRecordingManager() {
        return recordingManager;
    }

    /**
     * Created lazily and enabled on first use, so logging works even if called before other setup.
     */
    public LogFile getLogger() {
        if (logger == null) {
            logger = new LogFile();
            logger.setEnabled(true);
        }

        return logger;
    }

    /**
     * Requires onCreate to have created dbHelper.
     */
    public SQLiteDatabase getReadableDb() {
        return dbHelper.getReadableDatabase();
    }

    public CallStateMonitor getCallStateMonitor() {
        if (callStateMonitor == null)
            callStateMonitor = new CallStateMonitor();

        return callStateMonitor;
    }

    public SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Called from onCreate after the database and recording manager exist.
     */
    public void startSession() {
        String versionName;
        int versionCode;
        try {
           versionName =  getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
           versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
           versionName = "e.e.e";
           versionCode = 0;
        }

        App.log("App", "==> New Session: " +
                getPackageName() +
                ", (VersionName: "+versionName+", VersionCode: "+versionCode+")");
        App.log("App", "==> Device: " +
                Build.DEVICE + " - " + Build.MODEL + " - " + Build.MANUFACTURER);

        App.log("App", "==> CrashHandler: " +
                Thread.getDefaultUncaughtExceptionHandler().toString());
        // Clears any earlier request so a late recorder connection stops itself unless
        // startCallRecorder is called again.
        callRecordingRequested = false;
        registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
        if (PrefsStore.isStandbyEnabled()) {
            startStandby();
        }
        // Created last, so getAudioPlayer returns null until startSession finishes.
        audioPlayer = new AudioPlayer();
    }

    public boolean isMainActivityVisible() {
        return this.mainActivityVisible;
    }

    public boolean isCallRecorderBound() {
        return callRecorderBound;
    }

    public boolean isCallRecordingRequested() {
        return callRecordingRequested;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * mainActivityVisible becomes true on resume and false only on destroy, so it stays true while
     * MainActivity is paused or stopped.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof MainActivity) {
            mainActivityVisible = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof MainActivity) {
            mainActivityVisible = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * instance is assigned first because log and other code reach the application through
     * getInstance. The database helper and recording manager must exist before startSession runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dbHelper = new DatabaseHelper(this);
        recordingManager = new RecordingManager();
        recordingManager.init(this);
        startSession();
    }

    /**
     * The guard tests standbyBound, which becomes true only in the connection callback.
     */
    public void startStandby() {
        if (standbyBound)
            return;

        log("App", "Starting standby service ...");
        Intent intent = new Intent(this, StandbyService.class);
        bindService(intent, standbyConnection, Context.BIND_AUTO_CREATE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * The request flag is cleared before the bound check so that a connection still pending will
     * stop itself. Both unbind and stopService are needed, because the service was both bound and
     * started.
     */
    public void stopCallRecorder() {
        log("App", "Attempting to stop call recorder service.. ISBOUND: " + callRecorderBound);
        callRecordingRequested = false;
        if (!callRecorderBound)
            return;


        callRecorderBound = false;
        if (callRecorderService != null) {
            log("App", "Unbinding service connection");
            unbindService(callRecorderConnection);
            stopService(new Intent(this, CallRecorderService.class));
            callRecorderService = null;
        } else {
            log("App", "Unbinding service failed, null service!");
        }
    }

    /**
     * Mirrors stopCallRecorder without a request flag, so a standby connection that arrives after
     * this call stays bound.
     */
    public void stopStandby() {
        log("App", "Attempting to stop call standby service.. ISBOUND: " + standbyBound);
        if (!standbyBound)
            return;

        standbyBound = false;
        if (standbyService != null) {
            log("App", "Unbinding service connection");
            unbindService(standbyConnection);
            stopService(new Intent(this, StandbyService.class));
            standbyService = null;
        } else {
            log("App", "Unbinding service failed, null service!");
        }

    }

    /**
     * Keeps TotalRecallService bound from the first recording that starts until the last one ends:
     * AutoResetService spares the process while the service records, and peekService finds only a
     * bound service.
     */
    public void setRecordingRunning(boolean running) {
        // Post-increment compares the old count. Example: the first true sees 0, binds and leaves
        // 1; a second true leaves 2 with no bind; false makes 1; a second false makes 0 and
        // unbinds.
        if (running && recordingsRunning++ == 0) {
            bindService(new Intent(this, TotalRecallService.class), recordingServiceConnection, Context.BIND_AUTO_CREATE);
        } else if (!running && --recordingsRunning == 0) {
            unbindService(recordingServiceConnection);
        }
    }

}
