package com.zenrevan.call.communication;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.store.Recording;

/**
 * Uploads the recordings that MainActivity's share dialog hands over to the services chosen there
 * (indexes into R.array.autoSendToArray: Google Drive, Box, Evernote, Dropbox, SoundCloud, SMTP,
 * OneDrive, Slack) and announces the start and the end of each run to the upload dialog. Of those
 * services only Evernote and e-mail through SMTP have an uploader in this build.
 */
public class UploadService extends IntentService {
    public static final String action = "com.zenrevan.call.communication.UploadService.UPLOAD";
    public static final String UPLOAD_SERVICE_STARTED = "com.zenrevan.call.communication.UploadService.STARTED";
    public static final String UPLOAD_SERVICE_ENDED = "com.zenrevan.call.communication.UploadService.ENDED";
    private static final String TAG = "UploadService";
    private static final int NOTIFICATION_ID = 3;
    private static final int SERVICE_EVERNOTE = 2;
    private static final int SERVICE_SMTP = 5;

    public UploadService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, App.getInstance().buildServiceNotification(R.drawable.cloud_active,
                getString(R.string.app_name), getString(R.string.app_name), getString(R.string.upload_service_title), true, false));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !action.equals(intent.getAction())) {
            return;
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.sendBroadcast(new Intent(UPLOAD_SERVICE_STARTED));
        // MainActivity puts the entry ids and the chosen services under its hidden extra names
        long[] entryIds = intent.getLongArrayExtra(b.g.b.StringDecoder.decode(""));
        int[] services = intent.getIntArrayExtra(b.g.b.StringDecoder.decode(""));
        if (entryIds != null && services != null) {
            SQLiteDatabase db = App.getInstance().getWritableDb();
            for (long entryId : entryIds) {
                Recording rec = Recording.load(db, entryId);
                if (rec == null) {
                    App.log(TAG, "No recording with id " + entryId);
                    continue;
                }
                for (int service : services) {
                    App.log(TAG, "Upload of " + rec.getFilePath() + " to service " + service
                            + (upload(service, rec.getFilePath()) ? " done" : " failed"));
                }
            }
        }
        broadcastManager.sendBroadcast(new Intent(UPLOAD_SERVICE_ENDED));
    }

    private boolean upload(int service, String path) {
        switch (service) {
            case SERVICE_EVERNOTE:
                return AccessEvernote.upload(path);
            case SERVICE_SMTP:
                return new EmailClient().send(path);
            default:
                // Drive, Box and OneDrive are out of the build; Dropbox, SoundCloud and Slack have no uploader
                return false;
        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
