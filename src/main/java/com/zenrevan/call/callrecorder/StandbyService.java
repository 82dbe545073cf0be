package com.zenrevan.call.callrecorder;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;

/**
 * Keeps the app's process in the foreground between calls when standby is enabled, so that the
 * phone-state broadcasts reach it; App.startSession starts and binds it.
 */
public class StandbyService extends Service {
    private static final int NOTIFICATION_ID = 2;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public StandbyService getService() {
            return StandbyService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, App.getInstance().buildServiceNotification(R.drawable.total,
                getString(R.string.app_name), getString(R.string.app_name), getString(R.string.waiting), true, false));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
