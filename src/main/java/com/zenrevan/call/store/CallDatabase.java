/*
 * Keeps one shared SQLite helper for a single call table and gives the rest of the app static
 * methods on the nested CallTable class to read and change its rows. Every CallTable method gets
 * its database through getWritableDb, which builds the helper from the application context the
 * first time it is needed. onCreate formats the table schema from the column-name fields, and
 * onUpgrade rebuilds the table by calling onCreate. findCalls turns each matching cursor row into
 * a CallRecord, insertCall adds a row whose sync token starts at -1, and the update and delete
 * methods find one row by building an id WHERE clause through string concatenation.
 */
package com.zenrevan.call.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrevan.call.App;

import java.util.ArrayList;
import java.util.List;

public class CallDatabase extends SQLiteOpenHelper {
    private static final String logTag = base.guard.text.StringDecoder.decode("");
    /**
     * The helper built most recently. Each constructor call replaces it, and ensureInstance
     * creates it again when it is null.
     */
    private static CallDatabase instance = null;
    private static String databaseName = base.guard.text.StringDecoder.decode("");
    /**
     * When the stored database has a lower version, SQLiteOpenHelper calls onUpgrade the next time
     * the database is opened.
     */
    private static int databaseVersion = 10;

    public CallDatabase(Context context) {
        // the name is a hidden string, empty in this copy: an empty name opens no file, so the database stays in memory
        super(context, databaseName.isEmpty() ? null : databaseName, null, databaseVersion);
        // Building a new helper closes the previous shared one first. Any SQLiteDatabase handle
        // taken from the old helper is closed along with it.
        SQLiteOpenHelper previous = instance;
        if (previous != null) {
            previous.close();
            instance = null;
        }

        instance = this;
    }

    /**
     * Every CallTable method uses this. getWritableDatabase opens or creates the file on its first
     * call and runs onCreate or onUpgrade there, so it can throw if the database cannot be opened.
     */
    private static SQLiteDatabase getWritableDb() {
        ensureInstance();
        return instance.getWritableDatabase();
    }

    private static void ensureInstance() {
        // The null check and the creation happen together under the class lock, so two threads
        // making their first call at the same moment do not each build a helper.
        synchronized (CallDatabase.class) {
            if (instance == null) {
                // the constructor registers itself as the shared instance
                new CallDatabase(App.getInstance());
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // An error here is only logged. Opening the database still succeeds, and the exception
        // does not reach the caller of getWritableDatabase.
        try {
            database.execSQL(CallDatabase.CallTable.createTableSql());
        } catch (Exception e) {
            App.log(CallDatabase.logTag, e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Runs a statement made from a prefix string and the table name, then calls onCreate to
        // build the table again. Nothing copies rows from the old version to the new one.
        database.execSQL(base.guard.text.StringDecoder.decode("") + CallTable.tableName);
        this.onCreate(database);
    }

    /**
     * Holds the table and column names as static fields and offers static query and write helpers.
     * The schema template in buildSchemaSql uses all of these names.
     */
    public static class CallTable {
        /**
         * getWritableDb writes this -1 into the time column in updateStatusById, and
         * hasRowWithStatus searches the time column for it.
         */
        public static int unsetId = -1;
        private static String tableName = base.guard.text.StringDecoder.decode("");
        private static String idColumn = base.guard.text.StringDecoder.decode("");
        private static String nameColumn = base.guard.text.StringDecoder.decode("");
        private static String numberColumn = base.guard.text.StringDecoder.decode("");
        private static String typeColumn = base.guard.text.StringDecoder.decode("");
        private static String inboundColumn = base.guard.text.StringDecoder.decode("");
        private static String flagColumn = base.guard.text.StringDecoder.decode("");
        private static String statusColumn = base.guard.text.StringDecoder.decode("");
        private static String timeColumn = base.guard.text.StringDecoder.decode("");
        private static String pathColumn = base.guard.text.StringDecoder.decode("");
        private static String labelColumn = base.guard.text.StringDecoder.decode("");
        private static String sizeColumn = base.guard.text.StringDecoder.decode("");
        private static String extraColumn = base.guard.text.StringDecoder.decode("");
        private static String ratingColumn = base.guard.text.StringDecoder.decode("");
        private static String notesColumn = base.guard.text.StringDecoder.decode("");
        private static String startColumn = base.guard.text.StringDecoder.decode("");
        private static String syncColumn = base.guard.text.StringDecoder.decode("");

        static String createTableSql() {
            return buildSchemaSql();
        }

        /**
         * The selection is appended straight after the time column name, so it must be the rest of
         * a WHERE condition. Results are sorted on the start column. The method returns an empty
         * list if the query fails or matches nothing, and only the rows read so far if a later row
         * fails.
         */
        public static List<CallRecord> findCalls(String selection) {
            SQLiteDatabase database = getWritableDb();
            ArrayList<CallRecord> calls = new ArrayList<>();
            Cursor cursor = null;
            try {
                // No selection arguments are passed, so any values in the selection must be
                // written as SQL literals.
                cursor = database.query(tableName, null, timeColumn + selection, null, null, null, startColumn + base.guard.text.StringDecoder.decode(""));
            } catch (Exception e) {
                App.log(CallDatabase.logTag, e.getMessage());
            }
            // moveToFirst is false when there are no rows. Both branches close a cursor that is
            // not null.
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    do {
                        // getColumnIndex returns -1 for a column that is absent, and reading index
                        // -1 throws. The catch below then stops the loop, and the rows already
                        // added are kept.
                        int id = cursor.getInt(cursor.getColumnIndex(CallTable.idColumn));
                        String name = cursor.getString(cursor.getColumnIndex(CallTable.nameColumn));
                        String number = cursor.getString(cursor.getColumnIndex(CallTable.numberColumn));
                        int type = cursor.getInt(cursor.getColumnIndex(CallTable.typeColumn));
                        int inbound = cursor.getInt(cursor.getColumnIndex(CallTable.inboundColumn));
                        int flag = cursor.getInt(cursor.getColumnIndex(CallTable.flagColumn));
                        int status = cursor.getInt(cursor.getColumnIndex(CallTable.statusColumn));
                        long time = cursor.getLong(cursor.getColumnIndex(CallTable.timeColumn));
                        String label = cursor.getString(cursor.getColumnIndex(CallTable.labelColumn));
                        int size = cursor.getInt(cursor.getColumnIndex(CallTable.sizeColumn));
                        String extra = cursor.getString(cursor.getColumnIndex(CallTable.extraColumn));
                        int rating = cursor.getInt(cursor.getColumnIndex(CallTable.ratingColumn));
                        String notes = cursor.getString(cursor.getColumnIndex(CallTable.notesColumn));
                        long start = cursor.getLong(cursor.getColumnIndex(CallTable.startColumn));
                        String path = cursor.getString(cursor.getColumnIndex(CallTable.pathColumn));
                        long syncToken = cursor.getLong(cursor.getColumnIndex(CallTable.syncColumn));
                        // Arguments are passed in CallRecord's parameter order, which puts label
                        // before path. This is not the order in which insertCall takes them.
                        CallRecord record = new CallRecord(id, name, number, type, inbound, flag, status, time, label, size, extra, rating, notes, start, path, syncToken);
                        calls.add(record);
                    } while (cursor.moveToNext());
                } catch (Exception e) {
                    App.log(CallDatabase.logTag, e.getMessage());
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }

            return calls;
        }

        /**
         * The caller supplies no id or sync token, and the sync column always starts at -1.
         * database.insert reports a failure by returning -1, which is ignored here, so the caller
         * gets no sign that the insert failed.
         */
        public static void insertCall(String name, String number, int type, int inbound, int flag, int status, long time, String label, int size, String extra, int rating, String notes, long start, String path) {
            SQLiteDatabase database = getWritableDb();
            ContentValues values = new ContentValues();
            values.put(nameColumn, name);
            values.put(numberColumn, number);
            values.put(typeColumn, type);
            values.put(inboundColumn, inbound);
            values.put(flagColumn, flag);
            values.put(statusColumn, status);
            values.put(timeColumn, time);
            values.put(labelColumn, label);
            values.put(sizeColumn, size);
            values.put(extraColumn, extra);
            values.put(ratingColumn, rating);
            values.put(notesColumn, notes);
            values.put(startColumn, start);
            values.put(pathColumn, path);
            values.put(syncColumn, -1);
            database.insert(tableName, null, values);
        }

        /**
         * Because id is an int, the concatenated WHERE clause holds only digits and possibly a
         * minus sign. The method returns true when at least one row was deleted.
         */
        public static boolean deleteById(int id) {
            SQLiteDatabase database = getWritableDb();
            String where = idColumn + base.guard.text.StringDecoder.decode("") + id;
            return database.delete(tableName, where, null) > 0;
        }

        /**
         * Replaces the sync token of one row. It returns false when no row has this id.
         */
        public static boolean updateSyncToken(int id, long syncToken) {
            SQLiteDatabase database = getWritableDb();
            ContentValues values = new ContentValues();
            values.put(syncColumn, syncToken);
            return database.update(tableName, values, idColumn + base.guard.text.StringDecoder.decode("") + Integer.toString(id), null) > 0;
        }

        /**
         * Overwrites all three columns at once. Passing null for any argument stores NULL in that
         * column.
         */
        public static boolean updateDetails(int id, String notes, String extra, String label) {
            ContentValues values = new ContentValues();
            values.put(notesColumn, notes);
            values.put(extraColumn, extra);
            values.put(labelColumn, label);
            return getWritableDb().update(tableName, values, idColumn + base.guard.text.StringDecoder.decode("") + id, null) > 0;
        }

        /**
         * Uses the same WHERE clause as deleteById, built from the id of the given record.
         */
        public static boolean deleteCall(CallRecord record) {
            SQLiteDatabase database = getWritableDb();
            String where = idColumn + base.guard.text.StringDecoder.decode("") + record.getId();
            return database.delete(tableName, where, null) > 0;
        }

        /**
         * Writes unsetId (-1) into the time column of the row, which is the value hasRowWithStatus
         * looks for. It returns false when no row matches the id.
         */
        public static boolean updateStatusById(int id) {
            SQLiteDatabase database = getWritableDb();
            ContentValues values = new ContentValues();
            values.put(timeColumn, unsetId);
            return database.update(tableName, values, idColumn + base.guard.text.StringDecoder.decode("") + Integer.toString(id), null) > 0;
        }

        /**
         * Returns true when at least one row's time column matches -1 through the condition
         * string. It returns false on any error.
         */
        public static boolean hasRowWithStatus() {
            SQLiteDatabase database = getWritableDb();
            Cursor cursor = null;

            try {
                String[] columns = new String[]{timeColumn};
                String where = timeColumn + base.guard.text.StringDecoder.decode("") + unsetId;
                cursor = database.query(tableName, columns, where, null, null, null, null);
                // moveToFirst is true when the query matched at least one row. The finally block
                // still closes the cursor after this return.
                return cursor.moveToFirst();
            } catch (Exception e) {
                App.log(CallDatabase.logTag, e.getMessage());
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * The template receives 17 arguments: the table name, then the id, name, number, type,
         * inbound, flag, status, time, label, size, extra, rating, notes, start, path and sync
         * columns. The placeholders must follow this order.
         */
        private static String buildSchemaSql() {
            return String.format(base.guard.text.StringDecoder.decode(""),
                    CallDatabase.CallTable.tableName, CallDatabase.CallTable.idColumn, CallDatabase.CallTable.nameColumn, CallDatabase.CallTable.numberColumn, CallDatabase.CallTable.typeColumn, CallDatabase.CallTable.inboundColumn, CallDatabase.CallTable.flagColumn, CallDatabase.CallTable.statusColumn, CallDatabase.CallTable.timeColumn, CallDatabase.CallTable.labelColumn, CallDatabase.CallTable.sizeColumn, CallDatabase.CallTable.extraColumn, CallDatabase.CallTable.ratingColumn, CallDatabase.CallTable.notesColumn, CallDatabase.CallTable.startColumn, CallDatabase.CallTable.pathColumn, CallDatabase.CallTable.syncColumn);
        }
    }
}
