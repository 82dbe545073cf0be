/*
 * Maps named rows of one SQLite table. createTable defines an id column and a text name column,
 * queryAll reads every row into entries, and insert and delete write or remove one row keyed by
 * its id. A new entry holds id -1 until insert stores the id that SQLite returns.
 */
package com.zenrevan.call.recording;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrevan.call.App;
import com.zenrevan.call.store.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class RecordingEntry {
	private static final String LOG_TAG = text.codec.strings.StringDecoder.decode("");
	private static final String NAME_COLUMN = text.codec.strings.StringDecoder.decode("");
	private long rowId ;
	private String name = text.codec.strings.StringDecoder.decode("") ;
	private static final String TABLE_NAME = text.codec.strings.StringDecoder.decode("");
	public static void onUpgrade(SQLiteDatabase db ,int oldVersion,int newVersion) {
	}
	private void putValues(ContentValues values) {
		// Only the name column is written, and SQLite assigns the id.
		values.put(NAME_COLUMN, name);
	}
	public RecordingEntry(Cursor c, SQLiteDatabase db) {
		rowId = c.getLong(c.getColumnIndex(DatabaseHelper.COLUMN_ID));
		name = c.getString(c.getColumnIndex(NAME_COLUMN));
	}
	public RecordingEntry(String name) {
		this.rowId = -1 ;
		this.name = name ;
	}

	public static void createTable(SQLiteDatabase db) {
		db.execSQL(DatabaseHelper.SQL_CREATE_TABLE + TABLE_NAME
				+ DatabaseHelper.SQL_OPEN_COLUMNS + DatabaseHelper.COLUMN_ID + DatabaseHelper.SQL_ID_COLUMN_TYPE +
				DatabaseHelper.SQL_COLUMN_SEPARATOR + NAME_COLUMN + DatabaseHelper.SQL_TEXT_COLUMN_TYPE + DatabaseHelper.SQL_CLOSE_COLUMNS );

	}
	/**
	 * Any query error is logged, and the rows read before it are still returned, possibly as an
	 * empty list; the cursor is closed in every case.
	 */
	public static List<RecordingEntry> queryAll(SQLiteDatabase db) {
		Cursor c = null ;
		List<RecordingEntry> results = new ArrayList<RecordingEntry>() ;
		try {
			c = db.query(TABLE_NAME,null,null, null, null, null, null) ;
			if(c.moveToFirst()) {
				do {
					results.add(new RecordingEntry(c,db)) ;
				}while(c.moveToNext()) ;
			}

		}catch(Exception ex) {
			App.log(LOG_TAG, ex.getMessage());
		}finally {
			if(c!=null) c.close() ;
			c = null ;
		}
		return results ;
	}
	public boolean delete() {
		// Deletes by rowId through the app's writable database and reports success only when
		// exactly one row was removed.
		int rowCount = App.getInstance().getWritableDb().delete(TABLE_NAME, DatabaseHelper.COLUMN_ID + text.codec.strings.StringDecoder.decode(""), new String[]{Long.toString(rowId)});
		return (rowCount==1) ;
	}
	public boolean insert(SQLiteDatabase db) {
		ContentValues v = new ContentValues() ;
		putValues(v) ;
		// SQLiteDatabase.insert returns -1 on failure, which also puts the entry back into its
		// unsaved state.
		rowId = db.insert(TABLE_NAME,NAME_COLUMN, v) ;
		return (rowId!=-1) ;
	}
	public String getName() {
		return name ;
	}

}
