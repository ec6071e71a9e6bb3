/*
 * Records which URLs have been viewed, in one SQLite table keyed by URL with a time column.
 * addViewedUrl opens a writable database, inserts a row and closes it. isViewedUrl queries by URL
 * and reports whether any row matched. onCreate builds the table from the shared column names.
 * onUpgrade drops and rebuilds the table, so stored rows are lost when the version rises.
 */
package com.milero.app.ragereader.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RageDatabase extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "rage.db";

	/**
	 * url is the primary key, so a second insert of the same url breaks the constraint and the
	 * first stored time is kept.
	 */
	private static final String VIEWED_TABLE_CREATE = "CREATE TABLE " + Constants.TABLE_NAME + "(" + Constants.URL + " TEXT PRIMARY KEY," + Constants.TIME + " INTEGER" + ");";

	public RageDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public RageDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public void addViewedUrl(String url, long time){
		SQLiteDatabase database = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(Constants.URL, url);
		cv.put(Constants.TIME, time);		
		
		try{
			// insertOrThrow raises on a duplicate url instead of returning -1.
			database.insertOrThrow(Constants.TABLE_NAME, null, cv);
		} catch(Exception ex){
			// failed inserts (e.g. an already stored url) are ignored
		} finally{
			if(database != null){
				try{
					database.close();
				} catch(Exception ex){}
			}
		}
	}
	
	public boolean isViewedUrl(String url){
		SQLiteDatabase database = this.getReadableDatabase();
		try{
			// The url is bound as a ? argument, so quotes in it need no escaping.
			Cursor c = database.rawQuery("Select * from " + Constants.TABLE_NAME + " where " + Constants.URL + " = ?", new String[]{url});
			int resultCount = c.getCount();
			c.close();
			return resultCount > 0;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// A failed query is reported as not viewed.
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(VIEWED_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		db.execSQL("DROP TABLE IF EXISTS " + Constants.TABLE_NAME);
		onCreate(db);
	}

}
