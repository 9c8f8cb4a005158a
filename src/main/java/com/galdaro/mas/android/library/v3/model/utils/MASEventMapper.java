/*
 * Builds the queue row for one event: id, date, position, a 0 or 1 flag for whether it needs a
 * position, the number of ordered values, and those values joined.
 */
package com.galdaro.mas.android.library.v3.model.utils;

import android.content.ContentValues;

import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.mas.android.library.v3.saver.MASSaver;

/**
 * Turns an event into its row of the MAS queue.
 */
public class MASEventMapper {

	public static ContentValues getDBEvent(MASEvent event) {
		String[] values = event.getOrderedValues();
		ContentValues row = new ContentValues();
		row.put(MASSaver.COLUMN_EVENT_ID, event.getEventId());
		row.put(MASSaver.COLUMN_DATE, event.getDate());
		row.put(MASSaver.COLUMN_POSITION, event.getPosition());
		row.put(MASSaver.COLUMN_NEED_POSITION, event.needPosition() ? 1 : 0);
		// The values a, null and c give number 3 and eventvalues "a||c".
		row.put(MASSaver.COLUMN_NUMBER, values.length);
		row.put(MASSaver.COLUMN_VALUES, MASStringJoiner.joinStrings(values));
		return row;
	}
}
