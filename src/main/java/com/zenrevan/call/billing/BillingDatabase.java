/*
 * Stores owned products in one SQLite table, one row per SKU with a long expiry value, behind a
 * single helper created on first use. Every PurchaseTable method reaches the database through
 * writableDatabase, which makes sure the helper exists first, so callers need no setup step.
 * onCreate builds the table from createTableSql, and onUpgrade runs a statement on the table name
 * before building it again.
 */
package com.zenrevan.call.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrevan.call.App;

import util.text.codec.StringDecoder;

public class BillingDatabase extends SQLiteOpenHelper {

	private static final String TAG = StringDecoder.decode("");  
	/**
	 * Set by the constructor, so the most recently built helper becomes the one every table method
	 * uses.
	 */
	private static BillingDatabase instance = null;
	private static String DATABASE_NAME = StringDecoder.decode("");
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on an existing database.
	 */
	private static int DATABASE_VERSION = 1;

	static public class PurchaseTable {
		private static String TABLE_NAME = StringDecoder.decode("");
		private static String COLUMN_SKU = StringDecoder.decode("");
		private static String COLUMN_EXPIRY = StringDecoder.decode("");	
		
		static String createTableSql() {
			return formatCreateSql();
		}		
		
		public static boolean removeProduct(final String sku) {	
			// delete returns the number of rows removed, so a SKU with no row gives false.
			final int row = writableDatabase().delete(TABLE_NAME, COLUMN_SKU + " = ?", new String[]{sku});		
			return row > 0;
		}
		
		/**
		 * Adds a row without checking for an existing one; the shown callers check hasProduct
		 * first. insert returns -1 on error, which becomes false.
		 */
		public static boolean insertProduct(final String sku, long expires) {
			boolean ret = false;
			final SQLiteDatabase db = writableDatabase();
			final ContentValues values = new ContentValues();
			values.put(COLUMN_SKU, sku);
			values.put(COLUMN_EXPIRY, expires);
			ret =  db.insert(TABLE_NAME, null, values) != -1;
			return ret;
		}
		
		public static Purchase findProduct(final String sku) {
			Cursor cursor = null;
			Purchase purchase = null;

			try {
				// Only the first matching row is read; the result is null when nothing matches, or
				// when the query throws, after logging.
				cursor = writableDatabase().query(TABLE_NAME, null, COLUMN_SKU + StringDecoder.decode(""), new String[]{sku}, null, null, null, null);
				
				if (cursor.moveToFirst() == true) {
					purchase = new Purchase(cursor.getString(cursor.getColumnIndex(COLUMN_SKU)), cursor.getLong(cursor.getColumnIndex(COLUMN_EXPIRY)));
				}				
			} catch(Exception ex) {
				App.log(TAG, ex.getMessage());
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			return purchase;
		}

		/**
		 * Only changes existing rows: a missing SKU updates nothing and gives false, which is why
		 * updateProductExpiry inserts in that case.
		 */
		public static boolean updateExpiry(final String sku, long expires) {
			boolean ret = false;
			final SQLiteDatabase db = writableDatabase();
			final ContentValues values = new ContentValues();
			values.put(COLUMN_EXPIRY, expires);
			ret =  db.update(TABLE_NAME, values, COLUMN_SKU + StringDecoder.decode(""), new String[]{sku}) > 0;
			return ret;
		}

		private static String formatCreateSql() {
			// Fills the decoded format with the table name, the SKU column and the expiry column,
			// in that order.
			return String.format(StringDecoder.decode(""), TABLE_NAME, COLUMN_SKU, COLUMN_EXPIRY);
		}

		// On a query error the product counts as absent.
		public static boolean hasProduct(String sku) {
			Cursor cursor = null;
			boolean ret = false;

			try {
				cursor = writableDatabase().query(TABLE_NAME, null, COLUMN_SKU + StringDecoder.decode(""), new String[]{sku}, null, null, null, null);
				ret = cursor.moveToFirst() == true;
			} catch(Exception ex) {
				App.log(TAG, ex.getMessage());
				ret = false;
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			return ret;			 
		}
	}	
	
	/**
	 * Asks the helper for the database on each call; the helper itself is created on first use.
	 */
	private static SQLiteDatabase writableDatabase() {
		ensureInstance();
		return instance.getWritableDatabase();
	}	
	
	private static void ensureInstance() {
		// The class lock keeps two threads from both building a helper; nothing is assigned here
		// because the constructor stores itself in instance.
		synchronized (BillingDatabase.class) {
	        if(instance == null) {
	            new BillingDatabase(App.getInstance());
	        }
		}
	}	
	
	public BillingDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}	
	
	@Override
	public void onCreate(SQLiteDatabase db) {		
		db.execSQL(PurchaseTable.createTableSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs a decoded statement followed by the table name, then onCreate builds the table
		// again.
		db.execSQL(StringDecoder.decode("") + PurchaseTable.TABLE_NAME);
		onCreate(db);
	}
}
