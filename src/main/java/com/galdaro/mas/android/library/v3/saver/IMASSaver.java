package com.galdaro.mas.android.library.v3.saver;

import android.content.ContentValues;

import java.util.List;

/**
 * Queue of the events waiting to be uploaded (rows made by MASEventMapper).
 */
public interface IMASSaver {

	void saveEvent(ContentValues event);

	/** Sent before the other queued events. */
	void savePriorityEvent(ContentValues event);

	/** Replaces any queued event of the same id. */
	void saveUniqueEvent(ContentValues event);

	/** Sets the position of the newest event that needs one, lacks it and is at most maxAge ms old. */
	void setPositionForLastUnlocated(String position, long maxAge);

	/** Queued events in sending order, each with its _id. */
	List<ContentValues> getEvents(int max);

	void deleteEvents(List<ContentValues> events);
}
