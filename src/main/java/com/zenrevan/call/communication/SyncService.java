package com.zenrevan.call.communication;

import android.app.IntentService;
import android.content.Intent;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;

/**
 * Started by CallManager.startSyncService when sync is enabled (after deletions) to bring the cloud
 * copy in line with the recordings kept here. The one sync target the sources hold is Google Drive
 * (GoogleSender), which is out of this build, so a run only logs its request and ends.
 */
public class SyncService extends IntentService {
    public static final String SYNC_ACTION = "com.zenrevan.call.communication.SyncService.SYNC";
    private static final String TAG = "SyncService";
    private static final int NOTIFICATION_ID = 4;

    public SyncService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, App.getInstance().buildServiceNotification(R.drawable.cloud_active,
                getString(R.string.app_name), getString(R.string.app_name), getString(R.string.sync_service_title), true, false));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && SYNC_ACTION.equals(intent.getAction())) {
            App.log(TAG, "Sync requested; no sync target in this build");
        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
