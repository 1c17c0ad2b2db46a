package com.obtalin.ravenesslibrary.divers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens (creating it if needed) the app's private SQLite database of the given name.
 */
public class Bdd {
	private SQLiteDatabase link;

	public Bdd(Context ctx, String dbName) {
		link = ctx.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	public SQLiteDatabase getLink() {
		return link;
	}
}
