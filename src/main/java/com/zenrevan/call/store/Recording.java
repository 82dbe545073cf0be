package com.zenrevan.call.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenrevan.call.App;
import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.recording.RecordingFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A stored recording: one row of the recordings table in the DatabaseHelper's database.
 */
public class Recording {
    private static final String TABLE_NAME = "recordings";
    private static final String COLUMN_DIRECTION = "direction";
    private static final String COLUMN_PHONE_NUMBER = "phone_number";
    private static final String COLUMN_CONTACT_NAME = "contact_name";
    private static final String COLUMN_FILE_PATH = "file_path";
    private static final String COLUMN_FORMAT = "format";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_START_TIME = "start_time";
    private static final String COLUMN_END_TIME = "end_time";
    private static final String COLUMN_NOTE = "note";
    private static final String COLUMN_UPLOADED = "uploaded";
    private static final String NEWEST_FIRST = COLUMN_START_TIME + " DESC";

    private long id = -1;
    private CallDirection direction;
    private String phoneNumber;
    private String contactName;
    private String filePath;
    private RecordingFormat format;
    private long duration;
    private long startTime;
    private long endTime;
    private String note = "";
    private int uploaded;

    public Recording(CallDirection direction, String phoneNumber, String contactName, String filePath,
                     RecordingFormat format) {
        this.direction = direction;
        this.phoneNumber = phoneNumber;
        this.contactName = contactName;
        this.filePath = filePath;
        this.format = format;
        this.startTime = System.currentTimeMillis();
    }

    private Recording(Cursor c) {
        readFrom(c);
    }

    static void createTable(SQLiteDatabase db) {
        String integer = DatabaseHelper.SQL_INTEGER_COLUMN_TYPE + DatabaseHelper.SQL_COLUMN_SEPARATOR;
        String text = DatabaseHelper.SQL_TEXT_COLUMN_TYPE + DatabaseHelper.SQL_COLUMN_SEPARATOR;
        db.execSQL(DatabaseHelper.SQL_CREATE_TABLE + TABLE_NAME + DatabaseHelper.SQL_OPEN_COLUMNS
                + DatabaseHelper.COLUMN_ID + DatabaseHelper.SQL_ID_COLUMN_TYPE + DatabaseHelper.SQL_COLUMN_SEPARATOR
                + COLUMN_DIRECTION + integer + COLUMN_PHONE_NUMBER + text + COLUMN_CONTACT_NAME + text
                + COLUMN_FILE_PATH + text + COLUMN_FORMAT + integer + COLUMN_DURATION + integer
                + COLUMN_START_TIME + integer + COLUMN_END_TIME + integer + COLUMN_NOTE + text
                + COLUMN_UPLOADED + DatabaseHelper.SQL_INTEGER_COLUMN_TYPE + DatabaseHelper.SQL_CLOSE_COLUMNS);
    }

    private void readFrom(Cursor c) {
        id = c.getLong(c.getColumnIndex(DatabaseHelper.COLUMN_ID));
        direction = CallDirection.fromOrdinal(c.getInt(c.getColumnIndex(COLUMN_DIRECTION)));
        phoneNumber = c.getString(c.getColumnIndex(COLUMN_PHONE_NUMBER));
        contactName = c.getString(c.getColumnIndex(COLUMN_CONTACT_NAME));
        filePath = c.getString(c.getColumnIndex(COLUMN_FILE_PATH));
        format = RecordingFormat.fromOrdinal(c.getInt(c.getColumnIndex(COLUMN_FORMAT)));
        duration = c.getLong(c.getColumnIndex(COLUMN_DURATION));
        startTime = c.getLong(c.getColumnIndex(COLUMN_START_TIME));
        endTime = c.getLong(c.getColumnIndex(COLUMN_END_TIME));
        note = c.getString(c.getColumnIndex(COLUMN_NOTE));
        uploaded = c.getInt(c.getColumnIndex(COLUMN_UPLOADED));
    }

    private static ArrayList<Recording> query(SQLiteDatabase db, String where, String[] args, String limit) {
        ArrayList<Recording> results = new ArrayList<>();
        Cursor c = db.query(TABLE_NAME, null, where, args, null, null, NEWEST_FIRST, limit);
        try {
            while (c.moveToNext()) {
                results.add(new Recording(c));
            }
        } finally {
            c.close();
        }
        return results;
    }

    public static Recording load(SQLiteDatabase db, long id) {
        ArrayList<Recording> found = query(db, DatabaseHelper.COLUMN_ID + " = ?",
                new String[]{Long.toString(id)}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A page of at most limit recordings started before the given time, newest first;
     * a null direction takes every direction.
     */
    public static ArrayList<Recording> fetchBefore(int limit, long before, CallDirection direction) {
        String where = COLUMN_START_TIME + " < ?";
        String[] args = new String[]{Long.toString(before)};
        if (direction != null) {
            where += " AND " + COLUMN_DIRECTION + " = ?";
            args = new String[]{args[0], Integer.toString(direction.ordinal())};
        }
        return query(App.getInstance().getReadableDb(), where, args, Integer.toString(limit));
    }

    /**
     * Recordings whose contact name or phone number contains the text, newest first.
     */
    public static ArrayList<Recording> search(int offset, int limit, String text) {
        String pattern = "%" + text + "%";
        return query(App.getInstance().getReadableDb(),
                COLUMN_CONTACT_NAME + " LIKE ? OR " + COLUMN_PHONE_NUMBER + " LIKE ?",
                new String[]{pattern, pattern}, offset + "," + limit);
    }

    /**
     * Selects (or unselects) every recording that the list page shows: 0 all, 1 in, 2 out, 3 microphone.
     * The selection maps a recording's start time, its key in the lists, to its id.
     */
    public static void selectAll(HashMap<Long, Long> selection, int page, boolean enabled) {
        if (page > 3) {
            return;
        }
        String where = page == 0 ? null : COLUMN_DIRECTION + " = ?";
        String[] args = page == 0 ? null : new String[]{Integer.toString(page)};
        for (Recording r : query(App.getInstance().getReadableDb(), where, args, null)) {
            if (enabled) {
                selection.put(r.startTime, r.id);
            } else {
                selection.remove(r.startTime);
            }
        }
    }

    public void save(SQLiteDatabase db) {
        ContentValues v = new ContentValues();
        v.put(COLUMN_DIRECTION, direction == null ? CallDirection.NONE.ordinal() : direction.ordinal());
        v.put(COLUMN_PHONE_NUMBER, phoneNumber);
        v.put(COLUMN_CONTACT_NAME, contactName);
        v.put(COLUMN_FILE_PATH, filePath);
        v.put(COLUMN_FORMAT, format == null ? RecordingFormat.AMR.ordinal() : format.ordinal());
        v.put(COLUMN_DURATION, duration);
        v.put(COLUMN_START_TIME, startTime);
        v.put(COLUMN_END_TIME, endTime);
        v.put(COLUMN_NOTE, note);
        v.put(COLUMN_UPLOADED, uploaded);
        if (id == -1) {
            id = db.insert(TABLE_NAME, null, v);
        } else {
            db.update(TABLE_NAME, v, DatabaseHelper.COLUMN_ID + " = ?", new String[]{Long.toString(id)});
        }
    }

    /**
     * Reads this recording's row again.
     */
    public void refresh() {
        Cursor c = App.getInstance().getReadableDb().query(TABLE_NAME, null, DatabaseHelper.COLUMN_ID + " = ?",
                new String[]{Long.toString(id)}, null, null, null);
        try {
            if (c.moveToFirst()) {
                readFrom(c);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Deletes the recording's file and its row.
     */
    public boolean delete() {
        if (filePath != null) {
            new File(filePath).delete();
        }
        return App.getInstance().getWritableDb().delete(TABLE_NAME, DatabaseHelper.COLUMN_ID + " = ?",
                new String[]{Long.toString(id)}) == 1;
    }

    public long getId() {
        return id;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * The name to show: the contact's name, else the phone number.
     */
    public String getName() {
        return TextUtils.isEmpty(contactName) ? (phoneNumber == null ? "" : phoneNumber) : contactName;
    }

    public String getFilePath() {
        return filePath;
    }

    public RecordingFormat getFormat() {
        return format;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getUploaded() {
        return uploaded;
    }
}
