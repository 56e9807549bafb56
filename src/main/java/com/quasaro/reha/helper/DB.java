/*
 * Static wrapper around one SQLiteDatabase and one current Cursor held in a lazily created
 * singleton. openDB opens the primary database under G.myPath, creates the secondary file if
 * absent and attaches it as schema "data". query replaces the current cursor, fetch steps it and
 * the getX accessors read its current row. Callers therefore query, fetch, read and then cancel,
 * in that order; exec closes any open cursor first. queryCursor, fetchCursor and cancelCursor work
 * on separate cursors owned by the caller.
 */
package com.quasaro.reha.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Locale;

public class DB {

	public static final String PRIMARY_DB       = "reha.sqlite";
	
	private SQLiteDatabase TheDB = null;
	private Cursor TheCursor = null;

// SECONDARY_DB is a private database where we store the favourites and the settings.
	private static final String SECONDARY_DB   = "data.sqlite";

//Singleton class: only one single DB instance
	private static DB curr = null;
	
	private static void init() {
		curr = new DB();
	}
	
	
	/**
	 * Opens read-write without create, so the file must already exist. The German locale set here
	 * governs localized collation.
	 */
	public static boolean open(String path) {
		boolean rv = false;
		
		if (curr == null)
			init();
		try {
			curr.TheDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			curr.TheDB.setLocale(Locale.GERMANY);
			rv = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}
	
	/**
	 * Tables are only created when the file itself is new; an existing file is opened elsewhere as
	 * is.
	 */
	public static void createSecondary() {
		String path = G.myPath + SECONDARY_DB;
		
		File f = new File(path);
		if (!f.exists()) {
			SQLiteDatabase sec = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			if (sec.isOpen()) {
				sec.execSQL("create table if not exists fav (rehaid INTEGER PRIMARY KEY, flags integer)");
				sec.execSQL("create table if not exists settings (titel text primary key, wert text)");
				sec.close();
			}
		}
	}

	public static boolean isOpen() {
		boolean rv = false;
		
		if (curr == null)
			init();
		if (curr.TheDB != null) {
			try {
				rv = curr.TheDB.isOpen();
			} catch (SQLiteException e) {
			} catch (Exception e) {
			}
		}
		return rv;
	}
	
	/**
	 * Returns true immediately when already open. On a failed open, any open state is closed and
	 * false is returned; err only serves as a failure flag.
	 */
	public static boolean openDB(Context c) {
		boolean rv = true;
		if (!isOpen()) {
			String db = G.myPath + PRIMARY_DB;
			String err = "";
			if (DB.open(db)) {
				createSecondary();
				exec("attach database '" + G.myPath + SECONDARY_DB +"' as data");
			} else
				err = "Die Datenbank konnte nicht geöffnet werden: " + db;
			if (err.length() != 0) {
				if (isOpen())
					DB.close();
				rv = false;
			}
		}
		return rv;
	}

	
	/**
	 * These accessors use the current cursor without checks, so a successful query and fetch must
	 * come first.
	 */
	public static int getCount() {
		return curr.TheCursor.getCount();
	}
	public static int getInt(int col) {
		return curr.TheCursor.getInt(col);
	}
	public static double getDouble(int col) {
		return curr.TheCursor.getDouble(col);
	}
	public static String getString(int col) {
		return curr.TheCursor.getString(col);
	}
	public static Bitmap getBitmap(int col) {
		byte[] bb = curr.TheCursor.getBlob(col);
		return BitmapFactory.decodeByteArray(bb, 0, bb.length);
	}
	public static byte[] getBlob(int col) {
		return curr.TheCursor.getBlob(col);
	}

	/**
	 * Also drops the singleton, so the next open or isOpen call builds a fresh instance. Below API
	 * 16, a full WAL checkpoint runs before closing.
	 */
	public static void close() {
    	if (curr == null || curr.TheDB == null || !curr.TheDB.isOpen())
    		return;
    	cancel();
    	if (Build.VERSION.SDK_INT < 16)
    		curr.TheDB.execSQL("PRAGMA wal_checkpoint(FULL);");
   		curr.TheDB.close();
    	curr = null;
	}

	public static boolean exec(String sql) {
		boolean rv;
		
		if (curr == null)
			rv = false;
		else {
			if (curr.TheCursor != null && !curr.TheCursor.isClosed())
				curr.TheCursor.close();
			curr.TheDB.execSQL(sql);
			rv = true;
		}
		return rv;
	}
	
	public static boolean query(String sql) {
		boolean rv = false;
		if (curr != null) {
			if (curr.TheCursor != null && !curr.TheCursor.isClosed())
				curr.TheCursor.close();
			curr.TheCursor = queryCursor(sql);
			if (curr.TheCursor != null)
				rv = true;
		}
		return rv;
	}
	
	public static boolean fetch() {
		return (curr != null && fetchCursor(curr.TheCursor));
	}
	
	public static void cancel() {
		if (curr != null)
			cancelCursor(curr.TheCursor);
	}
	
	/**
	 * Moves to the first row on the first call and to the next row afterwards. Returns false once
	 * the last row is current, or on any error, which ends while (fetch()) loops.
	 */
	public static boolean fetchCursor(Cursor c) {
		boolean rv = false;

		try {
			if (c.isBeforeFirst())
				rv = c.moveToFirst();
			else if (!c.isLast())
				rv = c.moveToNext();
		} catch (Exception e) {}
		return rv;
	}
	
	/**
	 * Returns null on SQL errors, after logging the statement, and also when the new cursor is not
	 * positioned before its first row.
	 */
	public static Cursor queryCursor(String sql) {
		Cursor rv;

		try {
			rv = curr.TheDB.rawQuery(sql, null);
			if (!rv.isBeforeFirst())
				rv = null;
		} catch (Exception e) {
			Log.d("query", sql);
			e.printStackTrace();

			rv = null;
		}
		return rv;
	}

	public static void cancelCursor(Cursor c) {
		try {
			if (!c.isClosed())
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Yields a new negative ID below the column's minimum. A minimum of 5 gives 4, which is
	 * replaced by -1; a minimum of -3 gives -4. A failed query also gives -1.
	 */
	public static int getID(String table, String column) {
		int rv = -1;
		if (DB.query("select min("+column+") from "+table) && DB.fetch()) {
			rv = DB.getInt(0) - 1;
			if (rv >= 0)
				rv = -1;
		}
		DB.cancel();
		return rv;
	}

	/**
	 * rv is the default returned when the query fails or has no row.
	 */
	public static int getSingleInt(String query, int rv) {
		if (DB.query(query) && DB.fetch())
			rv = DB.getInt(0);
		DB.cancel();
		return rv;
	}
	
	public static String getSingleString(String query, String rv) {
		if (DB.query(query) && DB.fetch())
			rv = DB.getString(0);
		DB.cancel();
		return rv;
	}
	
	/**
	 * Joins the first column of every row with commas: rows 3 and 7 give "3,7", and no rows give
	 * "".
	 */
	public static String getIDCollection(String query) {
		String rv = "";
		if (query(query)) {
			while (fetch()) {
				if (rv.length() > 0)
					rv += ",";
				rv += getInt(0);
			}
		}
		cancel();
		return rv;
	}
	
	/**
	 * Doubles single quotes so the value can sit inside a '...' SQL literal; null becomes "".
	 */
	public static String SqlQuote(String str) {
		if (str != null)
			str = str.replaceAll("'", "''");
		else
			str = "";
		return str;
	}

}
