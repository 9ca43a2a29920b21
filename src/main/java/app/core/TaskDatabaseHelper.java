/*
 * Creates and migrates the SQLite tasks table. SQLiteOpenHelper calls onCreate for a new database
 * file and onUpgrade when the stored version is below DATABASE_VERSION.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// database to cache data from tasks
public class TaskDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "tasks.db";
	/**
	 * Raise this with each schema change and add a matching step in onUpgrade, because onCreate
	 * must already contain the newest columns.
	 */
	private static final int DATABASE_VERSION = 3;


	public TaskDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	@Override public void onCreate(SQLiteDatabase db) {

		// A row with an existing id replaces the old one, so inserts act as upserts keyed by id.
		// order, from and to are quoted because they are SQL keywords.
		db.execSQL("CREATE TABLE tasks(" +
			"type INTEGER, " +
			"id INTEGER NOT NULL, " +
			"parentId INTEGER, " +
			"`order` INTEGER, " +
			"externalId TEXT, " +
			"label TEXT NOT NULL, " +
			"description TEXT NOT NULL, " +
			"radius INTEGER, " +
			"address TEXT, " +
			"lat REAL, " +
			"lng REAL, " +
			"`from` INTEGER NOT NULL, " +
			"`to` INTEGER NOT NULL, " +
			"maxDelay INTEGER, " +
			"arrivalDate INTEGER, " +
			"minArrivalDuration INTEGER NOT NULL, " +
			"minStayDuration INTEGER NOT NULL, " +
			"stayDuration INTEGER, " +
			"status INTEGER NOT NULL, " +
			"statusChangeDate INTEGER, " +
			"origin TEXT, " +
			"creationDate INTEGER NOT NULL, " +
			"syncDate INTEGER NOT NULL, " +
			"formJson TEXT, " +
			"localFieldsJson TEXT, " +
			"filesJson TEXT, " +
			"uploadsJson TEXT, " +
			"UNIQUE (\"id\") ON CONFLICT REPLACE);");

		db.execSQL("CREATE INDEX index_tasks_type_from_to_status ON tasks(type, `from`, `to`, status);");
	}


	@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Steps are cumulative, so a version 1 database runs both blocks and gains all four JSON
		// columns.
		if (oldVersion < 2) {
			// do upgrade from 1st to 2nd version
			db.execSQL("ALTER TABLE tasks ADD COLUMN \"formJson\" TEXT;");
			db.execSQL("ALTER TABLE tasks ADD COLUMN \"localFieldsJson\" TEXT;");
		}
		if (oldVersion < 3) {
			// do upgrade from 2nd to 3rd version
			db.execSQL("ALTER TABLE tasks ADD COLUMN \"filesJson\" TEXT;");
			db.execSQL("ALTER TABLE tasks ADD COLUMN \"uploadsJson\" TEXT;");
		}
	}

}
