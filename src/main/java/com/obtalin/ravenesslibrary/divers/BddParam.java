package com.obtalin.ravenesslibrary.divers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Numbered text settings kept in the table "param" of the given database.
 */
public abstract class BddParam {
	private SQLiteDatabase bdd;

	public BddParam(SQLiteDatabase bdd) {
		this.bdd = bdd;
		bdd.execSQL("CREATE TABLE IF NOT EXISTS param (id INTEGER PRIMARY KEY, value TEXT)");
	}

	/**
	 * Returns the stored value, or defaut when nothing is stored under id.
	 */
	public String getParam(int id, String defaut) {
		Cursor c = bdd.query("param", new String[]{"value"}, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : defaut;
		} finally {
			c.close();
		}
	}

	public void setParam(int id, String value) {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("value", value);
		bdd.insertWithOnConflict("param", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public abstract boolean isFirstLaunch();
	public abstract void setFirstLaunch();
	public abstract boolean isRatingDone();
	public abstract void setRatingDone();
	public abstract int getNbLaunch();
	public abstract void addNbLaunch();
}
