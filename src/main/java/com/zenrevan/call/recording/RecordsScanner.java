package com.zenrevan.call.recording;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.broadcast.FileStatusBroadcast;
import com.zenrevan.call.callrecorder.RecordingConfig;
import com.zenrevan.call.contacts.ContactNameResolver;
import com.zenrevan.call.store.Recording;
import com.zenrevan.call.ui.NamingOptionsAdapter;
import com.zenrevan.call.ui.RecordNamingDialog;

import java.io.File;

/**
 * Adds the recording files found in the recordings folder to an empty store, then has the lists reload
 * (FileStatusBroadcast RECORDS_SCAN_ADD). MainActivity starts it; ScanTask runs the same scan.
 */
public class RecordsScanner extends Service {
    private static final String TAG = "RecordsScanner";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanFolder(RecordsScanner.this);
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stores each recording file of the recordings folder when the store is empty, and announces them.
     */
    public static synchronized void scanFolder(Context context) {
        File[] files = new File(PrefsStore.getRecordDir()).listFiles();
        if (files == null || !Recording.fetchBefore(1, Long.MAX_VALUE, null).isEmpty()) {
            return;
        }
        SQLiteDatabase db = App.getInstance().getWritableDb();
        int added = 0;
        for (File file : files) {
            Recording recording = fromFile(context, file);
            if (recording != null) {
                recording.save(db);
                added++;
            }
        }
        App.log(TAG, "Recordings added from " + PrefsStore.getRecordDir() + ": " + added);
        if (added > 0) {
            new FileStatusBroadcast().setStatus(FileStatusBroadcast.Status.RECORDS_SCAN_ADD).send();
        }
    }

    /**
     * A recording for a file whose name ends in a recording format's extension (RecordingConfig.getFormatName,
     * as the recorder names its files), or null. The number and the contact
     * are the parts of the name that RecordNamingDialog.buildFileName writes for them, each part ending at its
     * naming option's separator; the time is the file's.
     */
    static Recording fromFile(Context context, File file) {
        String name = file.getName();
        RecordingFormat format = null;
        for (RecordingFormat f : RecordingFormat.values()) {
            if (format == null && name.endsWith(RecordingConfig.getFormatName(f))) {
                format = f;
            }
        }
        if (format == null || !file.isFile()) {
            return null;
        }
        String rest = name.substring(0, name.length() - RecordingConfig.getFormatName(format).length());
        String number = "";
        String contact = "";
        for (NamingOptionsAdapter.NamingOption option : RecordNamingDialog.readOptions()) {
            if (!option.isEnabled()) {
                continue;
            }
            String separator = NamingOptionsAdapter.TOKENS[option.getPrefixIndex()];
            int end = separator.length() == 0 ? -1 : rest.indexOf(separator);
            String part = end < 0 ? rest : rest.substring(0, end);
            rest = end < 0 ? "" : rest.substring(end + separator.length());
            if (option.getType() == 1) {
                number = part.replaceAll("[^+0-9]", "");
            } else if (option.getType() == 6) {
                contact = part;
            }
        }
        CallDirection direction = CallDirection.NONE;
        if (contact.equals(context.getString(R.string.recording))) {
            direction = CallDirection.USER;
            contact = "";
        } else if (contact.length() == 0) {
            String resolved = ContactNameResolver.resolveName(number);
            contact = resolved == null ? "" : resolved;
        }
        Recording recording = new Recording(direction, number, contact, file.getAbsolutePath(), format);
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());
            recording.setDuration(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            retriever.release();
        } catch (Exception e) {
            App.log(TAG, e.getMessage());
        }
        recording.setEndTime(file.lastModified());
        recording.setStartTime(file.lastModified() - recording.getDuration());
        return recording;
    }
}
