/*
 * Backs a list of finished recordings that wait for the user to keep or discard them. getView puts
 * the row position into each button's tag and shares one listener per action, which reads the tag
 * back to find the item. Saving stores the recording, then deletes its waiting-call row and
 * removes the item. Deleting removes the waiting-call row, marks the recording removed through the
 * current CallManager and broadcasts a deleted status. Removing the last item broadcasts
 * ACTION_LIST_EMPTIED.
 */
package com.zenrevan.call.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.broadcast.FileStatusBroadcast;
import com.zenrevan.call.recording.StoreRecordsInDatabase;
import com.zenrevan.call.store.CallManager;
import com.zenrevan.call.store.Recording;
import com.zenrevan.call.store.CallDatabase.CallTable;

import java.io.File;
import java.util.ArrayList;

import strings.codec.runtime.StringDecoder;

public class PromptSaveAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list; items are removed from it in place as they are saved or deleted.
     */
    private ArrayList<RecordingItem> items;
    /**
     * Used only to host the contact editing dialog; context serves the other dialogs, strings,
     * broadcasts and the player launch.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private static final String LOG_TAG = StringDecoder.decode("");
    /**
     * Action of the broadcast sent by removeItemAt once the list has no items left.
     */
    public static final String ACTION_LIST_EMPTIED = StringDecoder.decode("");
    
    public PromptSaveAdapter(Activity act, Context context, ArrayList<RecordingItem> items) {
        this.activity = act;
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    
    /**
     * Steps run in order: drop the waiting-call row, load the recording, then mark it removed. Any
     * failure is logged, and the item is still removed afterwards. For example, an unknown
     * recordingId makes load return null, the thrown exception is logged, and removeItemAt still
     * runs, so the row disappears even though nothing was marked.
     */
    private void deleteRecordAt(final int index) {
        RecordingItem item = (RecordingItem) getItem(index);
        try {
            App.log(LOG_TAG, StringDecoder.decode("") + item.registryId);
            deleteWaitingCall(item);
            Recording rec = Recording.load(App.getInstance().getWritableDb(),
                    item.recordingId);
            if (rec == null) {
                throw new Exception(StringDecoder.decode("")
                        + item.recordingId);
            }
            rec.refresh();
            deleteRecordingEntry(rec.getId(), rec.getStartTime());
        } catch (Exception e) {
            App.log(LOG_TAG, e.getMessage());
        }
        removeItemAt(index);
    }

    /**
     * Without a current CallManager the recording is not marked and no status broadcast is sent,
     * and the caller gets no error.
     */
    private void deleteRecordingEntry(long recId, long startTime) {
        CallManager mgr = CallManager.getCurrentInstance();
        if(mgr != null) {
            mgr.markRemoved(recId, startTime, false);
  
            FileStatusBroadcast br = new FileStatusBroadcast();
            br.setStatus(FileStatusBroadcast.Status.DELETED);
            br.send();
        }
    }

    /**
     * A false result and any exception are both only logged; the method never throws, so callers
     * always go on to their next step.
     */
    private void deleteWaitingCall(RecordingItem item) {
        try {
            if (CallTable.deleteById(item.registryId)) {
                App.log(LOG_TAG, StringDecoder.decode("") + item.registryId
                        + StringDecoder.decode(""));
            } else {
                App.log(LOG_TAG, StringDecoder.decode("") + item.registryId
                        + StringDecoder.decode(""));
            }
        } catch (Exception e) {
            // CallTable's hidden table name leaves no table to delete the row from
            App.log(LOG_TAG, e.getMessage());
        }
    }

    /**
     * The index must be valid for the current list. Refreshing after removal rebinds the rows, so
     * the positions stored in button tags shift down to match. Removing the only remaining item
     * leaves size 0 and sends the emptied broadcast.
     */
    private void removeItemAt(final int index) {
        items.remove(index);
        notifyDataSetChanged();
        
        if(items.size() == 0) {
            Intent i = new Intent();
            i.setAction(ACTION_LIST_EMPTIED);
            context.sendBroadcast(i);
        }
    }
    
    /**
     * The index is captured when the dialog opens and checked against the current size before
     * deleting, because the list may have shrunk while the dialog was showing.
     */
    private void confirmDelete(final int index) {
        final Dialog dlg = new Dialog(context, R.style.TrialDialog);
        dlg.setContentView(R.layout.safe_delete);
        TextView tvMsg = (TextView)dlg.findViewById(R.id.custom_message);
        View btnOk = dlg.findViewById(R.id.safe_delete_ok_btn);
        tvMsg.setText(context.getString(R.string.are_you_sure_you_wish_to_delete_) + context.getString(R.string.this_file_));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (items != null && index < items.size()) {
                        deleteRecordAt(index);
                    }
                } catch (Exception e) {
                    App.log(LOG_TAG, e.getMessage());
                }
                dlg.cancel();
            }
        });
        dlg.show();
    }
    
    /**
     * A recording that cannot be loaded is treated as a failure like any storage error, so the
     * caller's following steps are skipped.
     */
    private void saveRecordToDatabase(final int index) throws Exception {
        RecordingItem item = (RecordingItem) getItem(index);
        try {
            App.log(LOG_TAG, StringDecoder.decode("")
                    + item.registryId);
            Recording rec = Recording.load(App.getInstance().getWritableDb(),
                    item.recordingId);
            if (rec == null) {
                throw new Exception(StringDecoder.decode("")
                        + item.recordingId);
            }
            StoreRecordsInDatabase.storeRecording(rec);
        } catch (Exception e) {
            App.log(LOG_TAG, e.getMessage());
            // not stored: the caller keeps the waiting call
            throw e;
        }
    }

    /**
     *
     * @param rec The recording
     */
    public void updateItemFromRecording(final Recording rec) {
        // Only the first item whose recordingId equals the recording's id is changed. Its title
        // becomes the number plus a contact part, and its file comes from the recording's path.
        // The item's subtitle is left as it was, while the table row receives the number and
        // contact part separately.
        if(items == null || items.size() <= 0)
            return;
        for(RecordingItem i: items) {
            if(i.recordingId == rec.getId()) {
                String title = rec.getPhoneNumber();
                String contact = rec.getContactName();
                String sub;
                if(!TextUtils.isEmpty(contact)) {
                    sub = StringDecoder.decode("") + contact + StringDecoder.decode("");
                } else {
                    sub = StringDecoder.decode("");
                }
                String filePath = rec.getFilePath();
                i.title = title + sub;
                i.file = new File(filePath);
                CallTable.updateDetails(i.registryId, title, sub, filePath);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Rows report themselves as disabled, so the list view does not treat a tap on a whole row
        // as an item click; interaction goes only through the row buttons.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable across removals.
        return position;
    }

    /**
     * Asks for confirmation only when the safe-delete preference is on; otherwise it deletes at
     * once.
     */
    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag is the position stored by getView the last time this row was bound.
                int index = (Integer)v.getTag();
                if(PrefsStore.isSafeDeleteEnabled()) {
                    confirmDelete(index);
                }
                else {
                    deleteRecordAt(index);
                }
            }
            catch(Exception e) {
                App.log(LOG_TAG, StringDecoder.decode("") + e.getMessage());
            }
        }
    };
    
    private OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            try {
                int index = (Integer)v.getTag();
                RecordingItem item = (RecordingItem)getItem(index);
                Intent playIntent = new Intent();
                playIntent.setAction(Intent.ACTION_VIEW);
                // From Android N on, passing a file URI to another app throws
                // FileUriExposedException. A FileProvider content URI with a read grant is used
                // there instead, and its authority, the package name plus a fixed suffix, has to
                // match a declared provider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    playIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    playIntent.setDataAndType(
                            FileProvider.getUriForFile(context, context.getPackageName() + StringDecoder.decode(""), item.file), StringDecoder.decode(""));
                    } else {
                    playIntent
                            .setDataAndType(Uri.fromFile(item.file),
                                    StringDecoder.decode(""));
                }
                // If no app can handle the intent, the ActivityNotFoundException is caught and
                // logged.
                context.startActivity(playIntent);
            }
            catch(Exception e) {
                App.log(LOG_TAG, e.getMessage());
            }
        }
    };
    
    private OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Storing comes first. If saveRecordToDatabase throws, the waiting-call row is not
                // deleted and the item stays in the list.
                int index = (Integer)v.getTag();
                RecordingItem item = (RecordingItem)getItem(index);
                App.log(LOG_TAG, StringDecoder.decode("") + item.registryId);
                saveRecordToDatabase(index);
                deleteWaitingCall(item);
                removeItemAt(index);
            }
            catch(Exception e) {
                App.log(LOG_TAG, StringDecoder.decode("") + e.getMessage());
            }
        }
    };

    private OnClickListener editContactClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer)v.getTag();
            RecordingItem item = (RecordingItem)getItem(index);
            // If the recording cannot be loaded, no dialog opens.
            final Recording rec = Recording.load(App.getInstance().getWritableDb(), item.recordingId);
            if(rec == null) {
                return;
            }
            ContactInfoDialog dialog = new ContactInfoDialog(activity, rec);
            dialog.show();
        }
    };
    
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Recycled rows are reused. Because tags and listeners are reset on every bind, a recycled
        // row always points at its current position.
        if(row == null) {
            row = inflater.inflate(R.layout.list_row_promptsave, parent, false);
        }
        TextView title = (TextView)row.findViewById(R.id.title);
        TextView hint = (TextView)row.findViewById(R.id.hint);
        ImageView save = (ImageView)row.findViewById(R.id.save_record);
        ImageView remove = (ImageView)row.findViewById(R.id.remove_record);
        ImageView play = (ImageView)row.findViewById(R.id.play_record);
        ImageView editContact = (ImageView)row.findViewById(R.id.edit_contact);
        String desc = ((RecordingItem)getItem(position)).title;
        // Titles of 24 characters or more are cut to their first 24 plus a fixed ending. A
        // 30-character title shows characters 0 to 23 plus the ending, while a 23-character title
        // is shown whole.
        title.setText(desc.length() >= 24 ? desc.substring(0, 24) + StringDecoder.decode("") : desc);
        hint.setText(((RecordingItem)getItem(position)).subtitle);
        save.setTag(position);
        remove.setTag(position);
        play.setTag(position);
        editContact.setTag(position);
        save.setOnClickListener(saveClickListener);
        remove.setOnClickListener(deleteClickListener);
        play.setOnClickListener(playClickListener);
        editContact.setOnClickListener(editContactClickListener);
        return row;
    }
    
    /**
     * One pending row: registryId identifies its waiting-call table row, and recordingId is the
     * key passed to Recording.load.
     */
    public static class RecordingItem {
        public File file;
        public int registryId;
        public long recordingId;
        public String title;
        public String subtitle;
        
        public RecordingItem(int regId, long date, String title, String subtitle, File file, long recordingId) {
            this.file = file;
            this.registryId = regId;
            this.title = title;
            this.subtitle = subtitle;
            this.recordingId = recordingId;
        }
    }
}
