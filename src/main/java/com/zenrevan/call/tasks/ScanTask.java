package com.zenrevan.call.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenrevan.call.recording.RecordsScanner;

/**
 * MainActivity's start-up scan: in the background, stores the recording files of the recordings folder when
 * the store is empty (RecordsScanner.scanFolder), and the lists reload.
 */
public class ScanTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;

    public ScanTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        RecordsScanner.scanFolder(activity);
        return null;
    }
}
