package com.zenrevan.call.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrevan.call.App;
import com.zenrevan.call.recording.RecordingEntry;

/**
 * The app's database: the stored recordings and RecordingEntry's table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "recordings.db";
    private static final int DATABASE_VERSION = 1;

    public static final String COLUMN_ID = "_id";
    public static final String SQL_CREATE_TABLE = "CREATE TABLE ";
    public static final String SQL_OPEN_COLUMNS = " (";
    public static final String SQL_ID_COLUMN_TYPE = " INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String SQL_TEXT_COLUMN_TYPE = " TEXT";
    public static final String SQL_INTEGER_COLUMN_TYPE = " INTEGER";
    public static final String SQL_COLUMN_SEPARATOR = ", ";
    public static final String SQL_CLOSE_COLUMNS = ")";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Recording.createTable(db);
        try {
            RecordingEntry.createTable(db);
        } catch (Exception e) {
            // RecordingEntry's table and column names are hidden strings, empty in this copy
            App.log(TAG, e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        RecordingEntry.onUpgrade(db, oldVersion, newVersion);
    }
}
