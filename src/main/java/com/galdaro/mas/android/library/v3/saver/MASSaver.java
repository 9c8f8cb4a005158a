/*
 * Keeps the queued event rows in one SQLite table. Every method is synchronized on the saver, so
 * writes and batch reads from different threads do not interleave. getEvents returns rows with
 * priority rows first and then in insertion order, each with its _id. deleteEvents removes rows by
 * that _id, so a sender reads a batch and deletes exactly those rows after sending.
 */
package com.galdaro.mas.android.library.v3.saver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The MAS event queue, a table in its own SQLite database of the app.
 */
public class MASSaver extends SQLiteOpenHelper implements IMASSaver {

	private static final String DATABASE_NAME = "mas.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "MASEvent";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_EVENT_ID = "eventid";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_POSITION = "position";
	public static final String COLUMN_NEED_POSITION = "needposition";
	public static final String COLUMN_NUMBER = "number";
	public static final String COLUMN_VALUES = "eventvalues";
	public static final String COLUMN_PRIORITY = "priority";

	public MASSaver(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// priority defaults to 0, so rows from plain saveEvent sort after priority rows. The
		// AUTOINCREMENT _id gives insertion order.
		db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_EVENT_ID + " INTEGER, " + COLUMN_DATE + " INTEGER, " + COLUMN_POSITION + " TEXT, "
				+ COLUMN_NEED_POSITION + " INTEGER, " + COLUMN_NUMBER + " INTEGER, " + COLUMN_VALUES + " TEXT, "
				+ COLUMN_PRIORITY + " INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public synchronized void saveEvent(ContentValues event) {
		getWritableDatabase().insert(TABLE, null, event);
	}

	@Override
	public synchronized void savePriorityEvent(ContentValues event) {
		// Works on a copy, so the caller's ContentValues does not gain the priority column.
		ContentValues row = new ContentValues(event);
		row.put(COLUMN_PRIORITY, 1);
		saveEvent(row);
	}

	@Override
	public synchronized void saveUniqueEvent(ContentValues event) {
		// Deleting every queued row with this event id before inserting leaves only the new row
		// for that id, unless a later plain save adds another.
		getWritableDatabase().delete(TABLE, COLUMN_EVENT_ID + "=?", new String[]{event.getAsString(COLUMN_EVENT_ID)});
		saveEvent(event);
	}

	@Override
	public synchronized void setPositionForLastUnlocated(String position, long maxAge) {
		// With now at 1,000,000 ms and maxAge 60,000, since is 940,000, and only rows dated at
		// least that qualify. The subquery picks the highest _id among them, so at most one row
		// changes.
		String since = String.valueOf(System.currentTimeMillis() - maxAge);
		getWritableDatabase().execSQL("UPDATE " + TABLE + " SET " + COLUMN_POSITION + "=? WHERE " + COLUMN_ID
				+ "=(SELECT MAX(" + COLUMN_ID + ") FROM " + TABLE + " WHERE " + COLUMN_NEED_POSITION + "=1 AND "
				+ COLUMN_POSITION + " IS NULL AND " + COLUMN_DATE + ">=?)", new Object[]{position, since});
	}

	@Override
	public synchronized List<ContentValues> getEvents(int max) {
		List<ContentValues> events = new ArrayList<ContentValues>();
		// Orders by priority DESC, then _id, and limits to max. With 3 priority rows, 60 normal
		// rows and max 50, the result is the 3 priority rows and then the 47 oldest normal rows.
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null,
				COLUMN_PRIORITY + " DESC, " + COLUMN_ID, String.valueOf(max));
		try {
			while (c.moveToNext()) {
				ContentValues row = new ContentValues();
				// Copies every column, including _id, which deleteEvents needs later.
				DatabaseUtils.cursorRowToContentValues(c, row);
				events.add(row);
			}
		} finally {
			c.close();
		}
		return events;
	}

	@Override
	public synchronized void deleteEvents(List<ContentValues> events) {
		SQLiteDatabase db = getWritableDatabase();
		for (ContentValues event : events) {
			// Deletes by _id one row at a time, so rows queued after the read are left alone.
			db.delete(TABLE, COLUMN_ID + "=?", new String[]{event.getAsString(COLUMN_ID)});
		}
	}
}
