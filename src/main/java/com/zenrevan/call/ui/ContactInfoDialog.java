package com.zenrevan.call.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.store.Recording;

/**
 * Edits the contact name and phone number of a recording. The contact picker is started on the
 * activity with the request code that MainActivity hands to onContactPicked, which announces the
 * picked contact with CONTACT_INFO_ACTION. Saving announces the change to the recordings list
 * (ACTION_RECORD_CHANGED) and to the save prompt (ACTION_RECORDING_UPDATED).
 */
public class ContactInfoDialog extends Dialog implements View.OnClickListener {
    public static final String ACTION_RECORD_CHANGED = "com.zenrevan.call.ui.ContactInfoDialog.RECORD_CHANGED";
    public static final String EXTRA_RECORD_ID = "record_id";
    public static final String ACTION_RECORDING_UPDATED = "com.zenrevan.call.ui.ContactInfoDialog.RECORDING_UPDATED";
    public static final String EXTRA_RECORDING_ID = "recording_id";
    static final int PICK_CONTACT_REQUEST = 9;

    private final Activity activity;
    private final Recording recording;
    private final EditText nameInput;
    private final EditText numberInput;

    private final BroadcastReceiver contactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            nameInput.setText(intent.getStringExtra(MainActivity.CONTACT_NAME_EXTRA));
            numberInput.setText(intent.getStringExtra(MainActivity.CONTACT_NUMBER_EXTRA));
        }
    };

    public ContactInfoDialog(Activity activity, Recording recording) {
        super(activity, R.style.TrialDialog);
        this.activity = activity;
        this.recording = recording;
        setContentView(R.layout.contact_info_dialog);
        nameInput = (EditText) findViewById(R.id.contact_info_name);
        numberInput = (EditText) findViewById(R.id.contact_info_number);
        nameInput.setText(recording.getContactName());
        numberInput.setText(recording.getPhoneNumber());
        findViewById(R.id.contact_info_pick).setOnClickListener(this);
        findViewById(R.id.contact_info_save).setOnClickListener(this);
        findViewById(R.id.contact_info_cancel).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(activity).registerReceiver(contactReceiver,
                new IntentFilter(MainActivity.CONTACT_INFO_ACTION));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(contactReceiver);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.contact_info_pick) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            activity.startActivityForResult(pickIntent, PICK_CONTACT_REQUEST);
        } else if (id == R.id.contact_info_save) {
            recording.setContactName(nameInput.getText().toString());
            recording.setPhoneNumber(numberInput.getText().toString());
            recording.save(App.getInstance().getWritableDb());
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
            broadcastManager.sendBroadcast(new Intent(ACTION_RECORD_CHANGED)
                    .putExtra(EXTRA_RECORD_ID, recording.getId()));
            broadcastManager.sendBroadcast(new Intent(ACTION_RECORDING_UPDATED)
                    .putExtra(EXTRA_RECORDING_ID, recording.getId()));
            dismiss();
        } else {
            cancel();
        }
    }
}
