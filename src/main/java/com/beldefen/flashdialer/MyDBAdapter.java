/*
 * Keeps phone pad entries in one SQLite table, where each entry is addressed by a page number and
 * a sequence number within that page. The class wraps inserts, upserts, reads, deletes and
 * existence checks on that table. openDatabase must run first: it creates the helper once, gives
 * it the CREATE TABLE statement and stores the writable handle in mDb, which the data methods use.
 * Each write runs in its own non-exclusive transaction. readPhone returns a map of strings under
 * the same KEY_ names that insertPhone(Map) reads.
 */
package com.beldefen.flashdialer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MyDBAdapter {
	/**
	 * Gates every Log.d call in this class; while false, nothing is logged.
	 */
	private static final Boolean DEBUG = false;
	private static final String TAG = "MyApp:";
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "flashdialer.db";
	private static final String TB_NAME = "tb_phonepad";
	
	/**
	 * These names serve both as column names and as map keys for readPhone and insertPhone(Map).
	 */
	public static final String KEY_PAGE  = "page";	
	public static final String KEY_SEQ   = "seq";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_NAME = "name";
	public static final String KEY_PHOTO = "photo";
	
	/**
	 * Created on the first openDatabase and reused by later calls; mDb stays null until
	 * openDatabase has run.
	 */
	protected MyDBHelper myDBHelper;
	protected SQLiteDatabase mDb = null;	

  // 建立 SQLite Database
  protected void openDatabase(Context context) {    
  	
  	if (myDBHelper == null) {
  		myDBHelper = new MyDBHelper(context, DB_NAME, null, DB_VERSION);
  	}
  	
  	if (DEBUG) {
  		Log.d(TAG, "Database opened : " + DB_NAME);
  	}
  	
  	// Column order is _id=0, page=1, seq=2, phone=3, name=4, photo=5, and readPhone reads by these
  	// indices. Nothing makes a (page, seq) pair unique, so several rows can share one slot.
  	String CREATE_TB = 
    		"CREATE TABLE IF NOT EXISTS " + TB_NAME +" ("
          + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
          + KEY_PAGE + " INTEGER not null, "        
          + KEY_SEQ + " INTEGER not null, "   			
          + KEY_PHONE + " TEXT not null, "
          + KEY_NAME + " TEXT, "
          + KEY_PHOTO + " BLOB" 
          + ");";
  	
    // Must be set before getWritableDatabase, because SQLiteOpenHelper calls onCreate from that
    // call when the file is new, and onCreate runs whatever statement the helper holds at that
    // moment.
    myDBHelper.setSqlCreateTable(CREATE_TB);
    mDb = myDBHelper.getWritableDatabase();
    
  }
  
  /**
   * Does nothing if openDatabase never ran, since there is then no helper to close. mDb keeps its
   * old reference.
   */
  protected void deleteDatabase(Context context) {
  	if (myDBHelper != null) {
  		myDBHelper.close();
  		myDBHelper.deleteDatabase(context, DB_NAME);
  		myDBHelper.deleteDatabase(context, DB_NAME + "-journal");
  	}
  	
  	if (DEBUG) {
  		Log.d(TAG, "Database deleted !!");
  	}
  	
  }
   
	// 關閉 SQLite Database
	protected void closeDatabase() {   
  	
    if (DEBUG) {
    	Log.d(TAG, "Database closed !!");
    }
    
    if (myDBHelper != null) {
    	myDBHelper.close();
    }
    
	}
	
	/**
	 * Returns null until openDatabase has been called.
	 */
	protected SQLiteDatabase getDatabase() {
		return mDb;
	}
	
	// 新增一筆資料到 SQLite Database
	protected long insertPhone(int page, int seq, String phone, String name, String photo) {
	
		ContentValues c = new ContentValues();
		
	  c.put(KEY_PAGE, page);			
	  c.put(KEY_SEQ, seq);
	  c.put(KEY_PHONE, phone);
	  c.put(KEY_NAME, name);
	  // The photo string goes into the BLOB column; SQLite keeps it as text, and readPhone reads
	  // it back with getString.
	  c.put(KEY_PHOTO, photo);

	  // insert returns the new row id, or -1 if the insert fails; setTransactionSuccessful before
	  // endTransaction makes the end commit.
	  mDb.beginTransactionNonExclusive();
	  long id = mDb.insert(TB_NAME, null, c);
	  mDb.setTransactionSuccessful();
	  mDb.endTransaction();
	  
	  return id;
	}
	
	/**
	 * A null map is ignored. Otherwise all five keys must map to non-null values, or toString
	 * throws, and page and seq must parse as ints, or parseInt throws. For example, the map
	 * {page="2", seq="5", …} inserts into page 2, slot 5.
	 */
	protected void insertPhone(Map map) {
		
		if (map != null) {
			
		  insertPhone(
		  		Integer.parseInt(map.get(KEY_PAGE).toString()), 
		    	Integer.parseInt(map.get(KEY_SEQ).toString()),
		      map.get(KEY_PHONE).toString(),
		      map.get(KEY_NAME).toString(),
		      map.get(KEY_PHOTO).toString());
		}
	}
	
	// 更新一筆資料到 SQLite Database
	protected long updatePhone(int page, int seq, String phone, String name, String photo) {
		
		long result = 0;
		
		ContentValues c = new ContentValues();
		
	  c.put(KEY_PAGE, page);			
	  c.put(KEY_SEQ, seq);
	  c.put(KEY_PHONE, phone);
	  c.put(KEY_NAME, name);
	  c.put(KEY_PHOTO, photo);

	  // Uses bound arguments, so it updates every row matching the page and seq and returns how
	  // many rows changed.
	  mDb.beginTransactionNonExclusive();
	  String selection = KEY_PAGE + "=? AND " + KEY_SEQ + "=?";
	  String[] selectionArgs = {String.valueOf(page), String.valueOf(seq)};
	  result = mDb.update(TB_NAME, c, selection, selectionArgs);
	  mDb.setTransactionSuccessful();
	  mDb.endTransaction();
	  
	  // If not success, then insert a new record
	  if (result <= 0) {
	  	// Runs after the update transaction has ended. The result is then a row id rather than a
	  	// count: updating page 1, seq 3 with no such row returns 0, so the insert runs and its new
	  	// id, say 7, is returned.
	  	result = insertPhone(page, seq, phone, name, photo);
	  }
	  
	  return result;
	}
	
	// 讀取一筆資料從 SQLite Database
	protected Map readPhone(int page, int seq) {
	
	  if (DEBUG) {
	  	Log.d(TAG, "readPhone page=" + page + ", seq=" + seq);
	  }
	  
    // Every key is filled in advance, so callers get all five keys, with "" for the text fields
    // when no row matches.
    Map map = new HashMap();	  
	  map.put(KEY_PAGE, String.valueOf(page));
	  map.put(KEY_SEQ, String.valueOf(seq));
	  map.put(KEY_PHONE, "");
	  map.put(KEY_NAME, "");
	  map.put(KEY_PHOTO, "");

	  // ORDER BY only matters when several rows share the pair; the first of them is the one read.
	  String where = " WHERE " + KEY_PAGE + "="+page+ " AND " + KEY_SEQ + "=" + seq +
	  				" ORDER BY " + KEY_PAGE + "," + KEY_SEQ + " ASC";
    String SELECT_TB = "SELECT * FROM " + TB_NAME + where;

    Cursor cur = mDb.rawQuery(SELECT_TB, null);
    
    if (cur != null && cur.getCount()>0) {      
      cur.moveToFirst(); 
 	  	// A NULL column comes back from getString as null, and that null is stored in the map,
 	  	// replacing the "" default.
 	  	map.put(KEY_PHONE, cur.getString(3));
 	  	map.put(KEY_NAME, cur.getString(4));
 	  	map.put(KEY_PHOTO, cur.getString(5));  	
    }
    if (cur != null) cur.close();
    
    return map;
	}
	
	// 清空 SQLite Database, Table
	protected boolean deleteAllPhones() {
		
		// A null where clause deletes every row; the result is false when the table was already
		// empty.
		mDb.beginTransactionNonExclusive();
		int result = mDb.delete(TB_NAME, null, null);
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		if (result > 0) {
			if (DEBUG) Log.d(TAG, "deleteAllPhones");
		}
		
		return (result>0 ? true : false);
		
	}
	
	// 刪除 SQLite Table 中的資料
	protected boolean deletePhone(int page, int seq) {
		
		int result = 0;
    // Removes every row holding this page and seq; the result is true if at least one row was
    // removed.
    String where = KEY_PAGE + "=" + page + " AND " + KEY_SEQ + "=" + seq;
    
    mDb.beginTransactionNonExclusive();
    result = mDb.delete(TB_NAME, where, null);
    mDb.setTransactionSuccessful();
    mDb.endTransaction();
    
		if (result > 0) {
			if (DEBUG) Log.d(TAG, "deletePhone page=" + page + ", seq=" + seq);
		}
		
    return (result>0 ? true : false);	
		
	}
	
	// 刪除 SQLite Table 中的資料
	protected boolean deletePhone(String phone) {
		
		// Returns false without touching the database; otherwise it deletes every row whose phone
		// matches exactly.
		if (phone == null) {
			return false;
		}
		
		int result = 0;
    String where = KEY_PHONE + "=?";
    
    mDb.beginTransactionNonExclusive();
    result = mDb.delete(TB_NAME, where, new String[] {phone});
    mDb.setTransactionSuccessful();
    mDb.endTransaction();
    
		if (result > 0) {
			if (DEBUG) Log.d(TAG, "deletePhone number " + phone );
		}
		
    return (result>0 ? true : false);	
		
	}
	
	// 從 SQLite Table 撈出所有資料的總筆數
	protected int readPhoneCount() {
		int count = 0;
		
    // COUNT(*) always yields a single row, so an empty table gives 0.
    Cursor cur = mDb.rawQuery("SELECT COUNT(*) FROM "+TB_NAME, null);

		if (cur.moveToNext()) {
			count=cur.getInt(0);
		}
		cur.close();
		return count;
	}
	
	protected boolean hasPhonePage(int page) {
		
    // Returns true if any row exists for this page, whatever its seq.
    String where = " WHERE " + KEY_PAGE + "="+page;
    String SELECT_TB = "SELECT * FROM " + TB_NAME + where;
    Cursor cur = mDb.rawQuery(SELECT_TB, null);
		
    boolean found = (cur != null && cur.getCount() > 0);
    if (cur != null) cur.close();
    return found;
		
	}
	
	protected boolean hasPhonePad(int page, int seq) {
		
    String where = " WHERE " + KEY_PAGE + "="+page + " AND " + KEY_SEQ + "=" + seq;
    String SELECT_TB = "SELECT * FROM " + TB_NAME + where;
    Cursor cur = mDb.rawQuery(SELECT_TB, null);
		
    boolean found = (cur != null && cur.getCount() > 0);
    if (cur != null) cur.close();
    return found;
		
	}
	
	protected boolean hasPhoneNumber(String phone) {
		
		if (phone == null) {
			return false;
		}
		
    // Exact text match through a bound argument; no number normalisation is done.
    String where = " WHERE " + KEY_PHONE + "=?";
    String SELECT_TB = "SELECT * FROM " + TB_NAME + where;
    Cursor cur = mDb.rawQuery(SELECT_TB, new String[] {phone});
		
    boolean found = (cur != null && cur.getCount() > 0);
    if (cur != null) cur.close();
    return found;
		
	}
	
	protected boolean hasPhoneContact(String name) {
		
		if (name == null) {
			return false;
		}
		
    // Rows whose name is NULL never match, because NULL does not compare equal in SQL.
    String where = " WHERE " + KEY_NAME + "=?";
    String SELECT_TB = "SELECT * FROM " + TB_NAME + where;
    Cursor cur = mDb.rawQuery(SELECT_TB, new String[] {name});
		
    boolean found = (cur != null && cur.getCount() > 0);
    if (cur != null) cur.close();
    return found;
		
	}

	
  // 測試資料
  protected void addTestingRecords() {
  }
  
}
