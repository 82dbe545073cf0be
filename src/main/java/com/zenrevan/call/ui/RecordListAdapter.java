/*
 * Backs a list of call recordings. It holds a caller-supplied list of CallInfo ordered
 * newest-first by start time and builds one row per record. Each row is synced with the shared
 * CallManager instance. getView reuses rows through a ViewHolder and decides whether the date
 * header shows by comparing labels with the previous row. It then binds text, icons, contact
 * photo, file size and duration. Lookups by start time use a binary search that depends on that
 * descending order. Only clearSelection calls notifyDataSetChanged; the other mutators leave
 * refreshing the list to the caller.
 */
package com.zenrevan.call.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.billing.LicenseSummary;
import com.zenrevan.call.image.BitmapUtils;
import com.zenrevan.call.recording.AudioPlayer;
import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.store.CallInfo;
import com.zenrevan.call.store.CallManager;
import com.zenrevan.call.store.Recording;

import util.text.codec.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Record list adapter
 */
public class RecordListAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy, so changes made here are seen by the caller and the
     * reverse. Lookups by start time expect it sorted by start time, newest first.
     */
    private final ArrayList<CallInfo> records;
    private static final String TAG = StringDecoder.decode("");
    private LayoutInflater inflater;
    private Drawable incomingIcon;
    private Drawable outgoingIcon;
    private Drawable micIcon;
    private Drawable micRecordIcon;
    private Drawable cloudActiveIcon;
    private Drawable cloudDisabledIcon;
    /**
     * Adapter-side flag that decides checkbox visibility during binding and refresh. It is set
     * only through setSelectionMode, separately from CallManager's own selection mode.
     */
    private boolean selectionMode;
    /**
     * Decides which directions addRecords accepts: 0 takes all, 1 incoming, 2 outgoing, 3 user
     * recordings.
     */
    private int filterMode;
    private Context context;
    private Drawable wavIcon;
    private Drawable amrIcon;
    private Drawable mp3Icon;
    private Drawable mp4Icon;
    private Drawable threeGpIcon;
    private Drawable aacIcon;
    /**
     * Ad views are handed out in list order, and nextAdIndex points at the first one not yet
     * attached to a row. The index only grows, so each ad view is attached to at most one
     * placeholder.
     */
    private List<UnifiedNativeAdView> adViews = new ArrayList<>();
    private Drawable recordPressedBackground;
    private Drawable transparentBackground;
    private Drawable unknownPersonIcon;
    private int nextAdIndex = 0;
    /**
     * Orders records by descending start time (arguments swapped), matching the list order that
     * indexOfRecord's binary search depends on. For example, 300 sorts before 200.
     */
    private Comparator<CallInfo> recordDateComparator = new Comparator<CallInfo>() {

        @Override
        public int compare(CallInfo arg0, CallInfo arg1) {
            return Long.valueOf(arg1.getStartTime()).compareTo(Long.valueOf(arg0.getStartTime()));
        }

    };
    /**
     * One listener is shared by every row. The record comes from the checkbox tag, so the tag must
     * be set before setChecked is called, or a recycled row would update the record it showed
     * before.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            CallInfo callInfo = (CallInfo) compoundButton.getTag();
            // Keeps the record's own checked flag and CallManager's selection, keyed by start
            // time, in step. If no CallManager exists, only the flag changes.
            callInfo.setChecked(isChecked);
            CallManager callManager = CallManager.getCurrentInstance();
            if (callManager == null) {
                return;
            }
            if (isChecked) {
                callManager.addSelection(callInfo.getStartTime(), callInfo.getId());
            } else {
                callManager.removeSelection(callInfo.getStartTime());
            }
        }
    };

    /**
     * Loads every drawable once, so binding a row only swaps references instead of decoding
     * resources each time.
     */
    public RecordListAdapter(Context context, ArrayList<CallInfo> recordsList, int filter) {
        records = recordsList;
        this.context = context;
        this.filterMode = filter;
        selectionMode = false;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        incomingIcon = context.getResources().getDrawable(R.drawable.incoming);
        outgoingIcon = context.getResources().getDrawable(R.drawable.outgoing);
        micIcon = context.getResources().getDrawable(R.drawable.mic);
        cloudActiveIcon = context.getResources().getDrawable(R.drawable.cloud_active);
        cloudDisabledIcon = context.getResources().getDrawable(R.drawable.cloud_disabled);
        amrIcon = context.getResources().getDrawable(R.drawable.bg_amr);
        mp3Icon = context.getResources().getDrawable(R.drawable.mp3);
        mp4Icon = context.getResources().getDrawable(R.drawable.mp4);
        wavIcon = context.getResources().getDrawable(R.drawable.wav);
        threeGpIcon = context.getResources().getDrawable(R.drawable.threegp);
        aacIcon = context.getResources().getDrawable(R.drawable.aac);
        unknownPersonIcon = context.getResources().getDrawable(R.drawable.unknownperson);
        micRecordIcon = context.getResources().getDrawable(R.drawable.mic_item_record);
        recordPressedBackground = context.getResources().getDrawable(R.drawable.item_record_pressed);
        transparentBackground = context.getResources().getDrawable(android.R.color.transparent);
        if (filter == 0 && !LicenseSummary.hasPaidLicense()) {
            verifyLicense();
        }
    }

    /**
     * Picks the largest whole unit below its limit. For example, 90,000,000 ms gives 90,000 s,
     * 1,500 min, 25 h and 1 day, so the single-day string is used. Ages under one second, and ages
     * of 30 days or more, fall through every branch to the decoded constant at the end. A start
     * time in the future or equal to now returns early.
     */
    public static String formatTimeAgo(Context context, long longDate) {
        long secondsAgoFull = System.currentTimeMillis() - longDate;
        if (secondsAgoFull <= 0) {
            return StringDecoder.decode("");
        }
        long secondsAgo = secondsAgoFull / 1000L;
        long minutesAgo = secondsAgo / 60L;
        long hoursAgo = minutesAgo / 60L;
        long daysAgo = hoursAgo / 24L;
        String agoText;
        if (daysAgo > 0 && daysAgo < 30) {
            if (daysAgo == 1) {
                agoText = daysAgo + context.getString(R.string._day_ago);
                return agoText;
            } else {
                agoText = daysAgo + context.getString(R.string._days_ago);
                return agoText;
            }
        } else if (hoursAgo > 0 && hoursAgo < 24) {
            if (hoursAgo == 1) {
                agoText = hoursAgo + context.getString(R.string._hour_ago);
                return agoText;
            } else {
                agoText = hoursAgo + context.getString(R.string._hours_ago);
                return agoText;
            }
        } else if (minutesAgo > 0 && minutesAgo < 60) {
            if (minutesAgo == 1) {
                agoText = minutesAgo + context.getString(R.string._minute_ago);
                return agoText;
            } else {
                agoText = minutesAgo + context.getString(R.string._minutes_ago);
                return agoText;
            }
        } else if (secondsAgo > 0 && secondsAgo < 60) {
            if (secondsAgo == 1) {
                agoText = secondsAgo + context.getString(R.string._second_ago);
                return agoText;
            } else {
                agoText = secondsAgo + context.getString(R.string._seconds_ago);
                return agoText;
            }
        }
        return StringDecoder.decode("");
    }

    /**
     * Sets the record's date-shown flag, which bindViewHolder reads. The first row, or a row with
     * no previous record, always shows its date. Otherwise the date shows only when both labels
     * are non-empty and differ, so runs of the same label share one header.
     */
    private void updateDateVisibility(int position, int prev) {
        CallInfo record = records.get(position);
        if (record == null) {
            return;
        }
        CallInfo prevRecord = null;
        if (prev >= 0) {
            prevRecord = records.get(prev);
        }
        if (position == 0 || prevRecord == null) {
            record.setDateShown(true);
        } else {
            String currentDate = record.getLabel();
            String prevDate = prevRecord.getLabel();
            if (!TextUtils.isEmpty(currentDate) && !TextUtils.isEmpty(prevDate)) {
                if (currentDate.equals(prevDate)) {
                    record.setDateShown(false);
                } else {
                    record.setDateShown(true);
                }
            } else {
                record.setDateShown(false);
            }
        }
    }

    /**
     * Synchronized on the adapter so two binds can't take the same ad index. A placeholder with a
     * tag already holds an ad and is left alone, which keeps its ad across recycling. When the ad
     * list runs out, nothing is attached and the tag stays null.
     */
    private void attachAdView(FrameLayout frameLayout, int position) {
        synchronized (this) {
            try {
                if (frameLayout.getTag() == null) {
                    if (this.adViews.size() > nextAdIndex) {
                        frameLayout.removeAllViews();
                        frameLayout.addView(adViews.get(nextAdIndex));
                        nextAdIndex++;
                        frameLayout.setTag(position);
                    }
                }
            } catch (Exception e) {
                App.log(TAG, e.getMessage());
            }
        }
    }

    /**
     * Fills every view of a recycled row from the record, so each branch must set both the shown
     * and hidden states. If no CallManager exists, it returns after the ad step and the rest of
     * the row keeps values from its previous binding.
     */
    private void bindViewHolder(final ViewHolder holder, CallInfo record, int position) {
        // Bind ad
        if (record.isSelected()) {
            holder.adPlaceholder.setVisibility(View.VISIBLE);
            attachAdView(holder.adPlaceholder, position);
        } else {
            holder.adPlaceholder.setVisibility(View.GONE);
        }

        CallManager callManager = CallManager.getCurrentInstance();
        if (callManager == null) {
            return;
        }

        if (record.getNotes().length() > 0) {
            holder.noteText.setVisibility(View.VISIBLE);
        } else {
            holder.noteText.setVisibility(View.GONE);
        }

        // The tag is set first because setChecked below fires the shared listener. That listener
        // writes to CallManager, which is harmless here because the state being written is the one
        // CallManager already holds.
        holder.selectCheckBox.setTag(record);
        holder.selectCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        if (callManager.isSelected(record.getStartTime())) {
            holder.selectCheckBox.setChecked(true);
        } else {
            holder.selectCheckBox.setChecked(false);
        }
        String numberString = record.getNumber();
        // Numbers longer than 20 characters are cut to their first 20 and followed by a decoded
        // suffix.
        if (numberString.length() > 20) {
            numberString = numberString.substring(0, 20) + StringDecoder.decode("");
        }
        holder.nameText.setText(numberString);
        holder.phoneText.setText(record.getName());

        // Only the row whose id equals CallManager's current recording id gets the pressed
        // background; every other row is reset to transparent.
        if (record.getId() != callManager.getCurrentRecordingId()) {
            holder.itemLayout.setBackgroundDrawable(transparentBackground);
        } else {
            holder.itemLayout.setBackgroundDrawable(recordPressedBackground);
        }
        if (selectionMode) {
            holder.selectCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectCheckBox.setVisibility(View.GONE);
        }
        CallDirection callDirection = record.getDirection();
        holder.directionIcon.setVisibility(View.VISIBLE);

        if (callDirection == CallDirection.OUT) {
            holder.directionIcon.setImageDrawable(outgoingIcon);
        } else if (callDirection == CallDirection.IN) {
            holder.directionIcon.setImageDrawable(incomingIcon);
        } else if (callDirection == CallDirection.USER) {
            holder.directionIcon.setImageDrawable(micIcon);
            holder.directionIcon.setVisibility(View.GONE);
            holder.phoneText.setText(R.string.microphone);
        } else {
            holder.directionIcon.setVisibility(View.GONE);
            holder.phoneText.setText(StringDecoder.decode(""));
        }
        Date time = new Date(record.getStartTime());
        holder.clockText.setText(MainActivity.formatDate(time));
        holder.dateText.setText(record.getLabel());
        if (!record.isDateShown()) {
            holder.dateText.setVisibility(View.GONE);
        } else {
            holder.dateText.setVisibility(View.VISIBLE);
        }
        String dateDiff = formatTimeAgo(context, record.getStartTime());
        holder.agoText.setText(dateDiff);
        if (record.getNotes().length() > 0) {
            holder.noteText.setVisibility(View.VISIBLE);
            holder.noteText.setText(record.getNotes());
        } else {
            holder.noteText.setText(StringDecoder.decode(""));
            holder.noteText.setVisibility(View.GONE);
        }
        if (record.isUploaded()) {
            holder.cloudIcon.setImageDrawable(cloudActiveIcon);
        } else {
            holder.cloudIcon.setImageDrawable(cloudDisabledIcon);
        }
        holder.durationText.setText(formatDuration(record.getDuration()));
        // Sizes under 1 MB are shown in KB. For example, 512,000 bytes is about 0.49 MB, so 500 KB
        // is formatted; 3,145,728 bytes is exactly 3 MB. RoundingMode.DOWN truncates instead of
        // rounding up.
        double fileMB = (double) record.getFileLength() / (1024d * 1024d);
        DecimalFormat decimalFormat = new DecimalFormat(StringDecoder.decode(""));
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        if (fileMB < 1) {
            double fileKB = (double) record.getFileLength() / 1024;
            holder.fileSizeText.setText(decimalFormat.format(fileKB) + StringDecoder.decode(""));
        } else {
            holder.fileSizeText.setText(decimalFormat.format(fileMB) + StringDecoder.decode(""));
        }
        switch (record.getFormat()) {
            case AMR:
                holder.formatIcon.setImageDrawable(amrIcon);
                break;
            case MP3:
                holder.formatIcon.setImageDrawable(mp3Icon);
                break;
            case AAC:
                holder.formatIcon.setImageDrawable(aacIcon);
                break;
            case MP4:
                holder.formatIcon.setImageDrawable(mp4Icon);
                break;
            case THREE_GP:
                holder.formatIcon.setImageDrawable(threeGpIcon);
                break;
            case WAV:
                holder.formatIcon.setImageDrawable(wavIcon);
                break;
            default:
                holder.formatIcon.setImageDrawable(amrIcon);
                break;
        }
        // The contact photo is looked up only for incoming and outgoing calls with a non-blank
        // name. Any failure along the way, or a missing photo, falls back to the unknown-person
        // icon. The stream is closed in finally whether decoding worked or not.
        boolean photoDisabled = PrefsStore.isContactPhotoDisabled();
        if (photoDisabled) {
            holder.photoIcon.setVisibility(View.GONE);
        } else {
            holder.photoIcon.setVisibility(View.VISIBLE);
            if (record.getDirection() == CallDirection.OUT || record.getDirection() == CallDirection.IN) {
                if (record.getName().equals(StringDecoder.decode(""))) {
                    holder.photoIcon.setImageDrawable(unknownPersonIcon);
                } else {
                    // The record's name is the string passed to the phone lookup.
                    String contactId = lookupContactId(record.getName());
                    if (contactId != null) {
                        InputStream contactStream = null;
                        try {
                            Uri searchContactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
                            contactStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), searchContactUri);
                            if (contactStream != null) {
                                Bitmap bitmap = BitmapFactory.decodeStream(contactStream);
                                Bitmap contactPhoto = BitmapUtils.roundCorners(bitmap, 16);
                                holder.photoIcon.setImageBitmap(contactPhoto);
                            } else {
                                holder.photoIcon.setImageDrawable(unknownPersonIcon);
                            }
                        } catch (Exception e) {
                            App.log(TAG, e.getMessage());
                            holder.photoIcon.setImageDrawable(unknownPersonIcon);
                        } finally {
                            if (contactStream != null) {
                                try {
                                    contactStream.close();
                                } catch (IOException e) {
                                    App.log(TAG, e.getMessage());
                                }
                            }
                        }
                    } else {
                        holder.photoIcon.setImageDrawable(unknownPersonIcon);
                    }
                }
            } else if (record.getDirection() == CallDirection.USER) {
                holder.photoIcon.setImageDrawable(micRecordIcon);
            } else if (record.getDirection() == CallDirection.NONE) {
                holder.photoIcon.setImageDrawable(unknownPersonIcon);
            }

        }
    }

    /**
     * Builds a probe CallInfo holding only the start time and binary-searches a copy of the list
     * with the descending comparator. For example, with start times [300, 200, 100], 200 gives 1,
     * while 150 gives a negative insertion point that is turned into -1. Results are only valid
     * while the list is sorted newest first. If several records share a start time, any one of
     * them may be returned.
     */
    private int indexOfRecord(long startTime) {
        if (records == null) {
            return -1;
        }
        ArrayList<CallInfo> list = new ArrayList<>(records);
        CallInfo recordInfo = new CallInfo(StringDecoder.decode(""));
        recordInfo.setStartTime(startTime);
        int index = Collections.binarySearch(list, recordInfo, recordDateComparator);
        if (index > -1) {
            return index;
        }
        return -1;
    }

    private void verifyLicense() {
        boolean debug = PrefsStore.isDebugMode();
        if (!debug) {
        }
    }

    /**
     * Minutes come from whole seconds, and seconds are taken modulo 60. For example, 125,000 ms
     * gives 2 minutes and 5 seconds. Durations over 99 minutes take the first format branch.
     */
    public static String formatDuration(long millis) {
        long minutes = toMinutes(millis);
        long secs = toSeconds(millis);
        if (toMinutes(millis) > 99) {
            return String.format(StringDecoder.decode(""), minutes, secs % 60);
        }
        return String.format(StringDecoder.decode(""), minutes, secs % 60);
    }

    public static long toMinutes(long millis) {
        return millis / 1000 / 60;
    }

    public static long toSeconds(long millis) {
        return millis / 1000;
    }

    /**
     * Casts getItem's result; an out-of-range position throws as in ArrayList.get.
     */
    public CallInfo getRecord(int position) {
        return (CallInfo) getItem(position);
    }

    /**
     * Returns the first matching contact's _ID through PhoneLookup, with the number URI-encoded
     * into the filter path. It returns null when READ_CONTACTS is not granted, when nothing
     * matches, or when reading the cursor throws. The cursor is always closed.
     */
    public String lookupContactId(String number) {
        String ret = null;
        int hasPermission = context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
        boolean result = (hasPermission == PackageManager.PERMISSION_GRANTED);
        if (result) {
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            Cursor mCursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            if (mCursor != null) {
                try {
                    if (mCursor.moveToFirst()) {
                        ret = mCursor.getString(mCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    }
                } catch (Exception e) {
                    ret = null;
                } finally {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Clears only each record's checked flag and leaves CallManager's selection untouched. It then
     * notifies, so visible checkboxes are rebound from CallManager.
     */
    public void clearSelection() {
        for (CallInfo record : records) {
            if (record.isChecked()) {
                record.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the record by start time and changes it in place without notifying, so a visible row
     * shows the new note only after it is rebound.
     */
    public void updateNote(long startTime, String note) {
        int position = indexOfRecord(startTime);
        if (position != -1) {
            CallInfo record = records.get(position);
            record.setNotes(note);
        }
    }

    /**
     * Expects a row view created by getView, whose tag is a ViewHolder.
     */
    public void highlightView(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.itemLayout.setBackgroundDrawable(recordPressedBackground);
    }

    /* Update the highlight of the visible items */
    public void refreshHighlights(ListView list) {
        CallManager callManager = CallManager.getCurrentInstance();
        if (callManager == null) {
            return;
        }
        int first = list.getFirstVisiblePosition();
        int last = list.getLastVisiblePosition();

        View v = list.getChildAt(last - first);
        if (v == null) {
            return;
        }

        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder == null) {
            return;
        }
        if (selectionMode) {
            refreshCheckBoxes(list, -1);
            return;
        }
        long activeId = callManager.getCurrentRecordingId();
        if (activeId == -1) {
            return;
        }
        // check if item currently visible
        for (int i = first; i <= last; i++) {
            // Child indexes are relative to the first visible row, so adapter position i maps to
            // child i - first.
            v = list.getChildAt(i - first);
            CallInfo record = getRecord(i);

            if (record.getId() == activeId) {
                highlightView(v);
            } else {
                clearHighlight(v);
            }
        }
    }

    /* Update multi select checkboxes */
    public void refreshCheckBoxes(ListView list, long selectedResIndex) {
        // Walks the visible rows and sets each checkbox from CallManager. It stops at the first
        // child that has no holder. Setting checked fires the shared listener, which writes back
        // the same selection. In selection mode it also clears any highlight.
        CallManager callManager = CallManager.getCurrentInstance();
        if (callManager == null) {
            return;
        }
        int first = list.getFirstVisiblePosition();
        int last = list.getLastVisiblePosition();
        // update the checkboxes of the visible items
        for (int i = first; i <= last; i++) {
            View v = list.getChildAt(i - first);
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder == null) {
                App.log(TAG, StringDecoder.decode(""));
                return;
            }
            CallInfo tagData = (CallInfo) holder.selectCheckBox.getTag();
            boolean selected = callManager.isSelected(tagData.getStartTime());
            holder.selectCheckBox.setChecked(selected);
            if (selectionMode) {
                holder.itemLayout.setBackgroundDrawable(transparentBackground);
                holder.selectCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.selectCheckBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends at the end, so the descending start-time order holds only if this record is the
     * oldest.
     */
    public void addRecord(CallInfo recordInfo) {
        records.add(recordInfo);
    }

    /**
     * Updates each record's flag and CallManager's selection together. It does not notify, so
     * visible checkboxes change only on the next bind or refreshCheckBoxes.
     */
    public void selectAll(boolean selected) {
        CallManager callManager = CallManager.getCurrentInstance();
        if (callManager == null) {
            return;
        }
        for (CallInfo tag : records) {
            tag.setChecked(selected);
            if (selected) {
                callManager.addSelection(tag.getStartTime(),
                        tag.getId());
            } else {
                callManager.removeSelection(tag.getStartTime());
            }
        }
    }

    public boolean containsRecord(long startTime) {
        return indexOfRecord(startTime) != -1;
    }

    /**
     * Saves the current recording id, then clears it to -1 and hides the panel, refreshing panel
     * visibility first if the adapter is already in selection mode. It then toggles CallManager's
     * selection mode and refreshes the visible checkboxes. The adapter's own selectionMode flag is
     * not changed here.
     */
    public boolean onRecordLongClick(ListView list, View view, int position,
                                     long id) {
        CallManager callManager = CallManager.getCurrentInstance();
        if (callManager == null) {
            return false;
        }
        long backID = callManager.getCurrentRecordingId();
        callManager.setCurrentRecordingId(-1);
        if (selectionMode) {
            callManager.refreshPanelVisibility();
            callManager.hidePanel();
        } else {
            callManager.hidePanel();
        }
        callManager.setSelectionMode(!callManager.isSelectionMode());
        refreshCheckBoxes(list, backID);
        return true;
    }

    /**
     * Each id is looked up as a start time. It returns true if at least one record was marked
     * uploaded.
     */
    public boolean markUploaded(ArrayList<Long> uploadedIds) {
        boolean updated = false;
        for (Long id : uploadedIds) {
            int index = indexOfRecord(id);
            if (index != -1) {
                records.get(index).setUploaded(true);
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Only the map's keys are used, as start times. Each removal is followed by a fresh search, so
     * the shifted indexes stay correct.
     */
    public boolean removeRecords(HashMap<Long, Long> fileIds) {
        int total = fileIds.size();
        boolean updated = false;
        if (total > 0) {
            for (Long fileId : fileIds.keySet()) {
                int index = indexOfRecord(fileId);
                if (index != -1) {
                    updated = true;
                    records.remove(index);
                }
            }
        }
        return updated;
    }

    public int getRecordFilter() {
        return filterMode;
    }

    public void clearHighlight(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.itemLayout.setBackgroundDrawable(transparentBackground);
    }

    /**
     * In selection mode a click flips the row's checkbox, and the shared listener then updates
     * both the record and CallManager. Otherwise the clicked record becomes the current recording,
     * the panel is refreshed, and only its row stays highlighted among the visible rows.
     */
    public void onRecordClick(ListView list, View view, int position, long id) {
        CallManager callManager = CallManager.getCurrentInstance();
        if (callManager == null) {
            return;
        }
        if (callManager.isSelectionMode()) {
            CheckBox checkBox = ((ViewHolder) view.getTag()).selectCheckBox;
            boolean checked = !getRecord(position).isChecked();
            checkBox.setChecked(checked);
            return;
        }
        long recordId = getRecord(position).getId();
        callManager.setCurrentRecordingId(recordId);
        callManager.refreshPanel();
        int first = list.getFirstVisiblePosition();
        int last = list.getLastVisiblePosition();
        int i;
        // check if currently visible
        for (i = first; i <= last; i++) {
            View v = list.getChildAt(i - first);
            long curId = getRecord(i).getId();
            if (curId == recordId) {
                highlightView(v);
            } else {
                clearHighlight(v);
            }
        }
    }

    public void setSelectionMode(boolean enable) {
        selectionMode = enable;
    }

    /**
     * Removes the first match found by start time and returns whether a record was removed.
     */
    public boolean removeRecord(long startTime) {
        if (records.size() == 0) {
            return false;
        }
        int index = indexOfRecord(startTime);
        if (index != -1) {
            records.remove(index);
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the list while removing. If a removed record is the current recording, it
     * first clears the current id, stops the app's audio player if there is one, and hides the
     * panel, so playback never points at a row that is gone.
     */
    public boolean removeSelected(ArrayList<Long> startTimes) {
        CallManager callManager = CallManager.getCurrentInstance();
        if (callManager == null) {
            return false;
        }
        boolean updated = false;
        // remove all the deleted rows from the list
        synchronized (records) {
            for (Long startTime : startTimes) {
                int index = indexOfRecord(startTime);
                if (index != -1) {
                    long id = records.get(index).getId();
                    if (callManager.getCurrentRecordingId() == id) {
                        callManager.setCurrentRecordingId(-1);
                        AudioPlayer tracker = App.getInstance()
                                .getAudioPlayer();
                        if (tracker != null) {
                            tracker.stop();
                        }
                        callManager.hidePanel();
                    }
                    records.remove(index);
                    updated = true;
                }
            }
        }
        return updated;
    }

    public void clearRecords() {
        records.clear();
    }

    /**
     * Accepts a record only if its direction passes filterMode and its start time is not already
     * present; NONE passes only filter 0. For example, with filter 2 an IN record is skipped and a
     * new OUT record is inserted at index 0. Because each insert goes to the front, the order
     * stays descending only when each accepted record is newer than the current head.
     */
    public void addRecords(ArrayList<CallInfo> callInfo) {
        for (CallInfo audio : callInfo) {
            CallDirection recordingType = audio.getDirection();
            switch (recordingType) {
                case IN:
                    if (filterMode == 0 || filterMode == 1) {
                        if (!containsRecord(audio.getStartTime())) {
                            records.add(0, audio);
                        }
                    }
                    break;
                case NONE:
                    if (filterMode == 0) {
                        if (!containsRecord(audio.getStartTime())) {
                            records.add(0, audio);
                        }
                    }
                    break;
                case OUT:
                    if (filterMode == 0 || filterMode == 2) {
                        if (!containsRecord(audio.getStartTime())) {
                            records.add(0, audio);
                        }
                    }
                    break;
                case USER:
                    if (filterMode == 0 || filterMode == 3) {
                        if (!containsRecord(audio.getStartTime())) {
                            records.add(0, audio);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Matches by id with a linear scan rather than by start time. It reloads the stored recording
     * from the readable database and copies its fields into the first match, then returns true.
     * Changing the start time can break the order the binary search depends on.
     */
    public boolean loadRecordDetails(long id) {
        if (records != null && records.size() > 0) {
            for (CallInfo cell : records) {
                if (cell.getId() == id) {
                    Recording audioFile = Recording.load(App.getInstance()
                            .getReadableDb(), id);
                    cell.setDuration(audioFile.getDuration());
                    cell.setStartTime(audioFile.getStartTime());
                    cell.setName(audioFile.getPhoneNumber());
                    cell.setNumber(audioFile.getName());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallInfo record = getRecord(position);
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_record, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.name);
            holder.phoneText = (TextView) view.findViewById(R.id.phone);
            holder.directionIcon = (ImageView) view.findViewById(R.id.direction);
            holder.noteText = (TextView) view.findViewById(R.id.noteText);
            holder.cloudIcon = (ImageView) view.findViewById(R.id.cloud);
            holder.selectCheckBox = (CheckBox) view.findViewById(R.id.item_record_select);
            holder.durationText = (TextView) view.findViewById(R.id.audioDuration);
            holder.fileSizeText = (TextView) view.findViewById(R.id.audioFileSize);
            holder.formatIcon = (ImageView) view.findViewById(R.id.fileFormat);
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.listRecordItem);
            holder.dateText = (TextView) view.findViewById(R.id.mainDate);
            holder.clockText = (TextView) view.findViewById(R.id.clock);
            holder.agoText = (TextView) view.findViewById(R.id.agoClock);
            holder.photoIcon = (ImageView) view.findViewById(R.id.photo);
            // Ads
            holder.adPlaceholder = (FrameLayout) view.findViewById(R.id.fl_adplaceholder);
            holder.datePanel = (RelativeLayout) view.findViewById(R.id.layoutDatePanel);
            holder.itemPanel = (RelativeLayout) view.findViewById(R.id.item_record_panel);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        updateDateVisibility(position, position - 1);
        bindViewHolder(holder, record, position);
        return view;
    }

    /**
     * Caches a row's child views so a recycled row is rebound without calling findViewById again.
     * Row methods read it back from the view tag.
     */
    private static class ViewHolder {
        public ImageView directionIcon;
        public ImageView cloudIcon;
        public TextView nameText;
        public TextView phoneText;
        public TextView noteText;
        public TextView durationText;
        public TextView fileSizeText;
        public ImageView formatIcon;
        public CheckBox selectCheckBox;
        public LinearLayout itemLayout;
        public TextView dateText;
        public TextView clockText;
        public TextView agoText;
        public ImageView photoIcon;

        public FrameLayout adPlaceholder;
        public RelativeLayout datePanel;
        public RelativeLayout itemPanel;
    }

}
