/*
 * Opens the app's SQLite file through SQLiteOpenHelper and builds its schema from the statement
 * set with setSqlCreateTable before the first open. If no statement was set, a newly created file
 * gets no tables, and onUpgrade does nothing on version changes.
 */
package com.beldefen.flashdialer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper { 

	private String mSqlCreateTable;
	public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mSqlCreateTable = "";
	}

 @Override 
 // 資料庫新建時，若有設定建表 SQL 則執行
 public void onCreate(SQLiteDatabase mDb) { 
  
	 if (!mSqlCreateTable.equals("")) {
		 mDb.execSQL(mSqlCreateTable);
	 }
	 
 } 
 
 @Override 
 public void onUpgrade(SQLiteDatabase mDb, int v, int newVer) { 
  
 }

 public void setSqlCreateTable(String mSqlCreateTable) {
	this.mSqlCreateTable = mSqlCreateTable;
 }
 
 /**
  * Removes the named database file and its "-journal" companion through Context.
  */
 public void deleteDatabase(Context context, String dbName) {
	 
	 context.deleteDatabase(dbName);
	 context.deleteDatabase(dbName + "-journal");
	 
 }
 
}
