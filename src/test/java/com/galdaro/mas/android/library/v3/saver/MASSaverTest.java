/*
 * Exercises MASSaver's event queue on the Robolectric application: the order in which queued rows
 * come back, the replacement of unique events, deletion, and how a position is attached.
 */
package com.galdaro.mas.android.library.v3.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;

import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.mas.android.library.v3.model.utils.MASEventMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the MAS library alone, without the app's start
public class MASSaverTest {

	/**
	 * Builds the database row of an event with the given id whose only extra parameter k holds
	 * value, so each row can be recognised by its COLUMN_VALUES.
	 */
	private static ContentValues row(int id, String value) {
		return MASEventMapper.getDBEvent((MASEvent) MASEvent.newInstance(id, true, new String[]{"k"}).addExtraParameter("k", value));
	}

	@Test
	public void queuedEventsComeBackPriorityFirstThenInOrderAndUniqueReplaces() {
		MASSaver saver = new MASSaver(RuntimeEnvironment.getApplication());
		saver.saveEvent(row(2, "a"));
		saver.saveUniqueEvent(row(21, "old"));
		saver.saveEvent(row(3, "b"));
		saver.savePriorityEvent(row(1, "device"));
		saver.saveUniqueEvent(row(21, "new"));

		// Five saves give four rows. The priority row comes first and the others follow in saving
		// order, while the second unique event with id 21 removes the first one and takes its own
		// place at the end.
		List<ContentValues> events = saver.getEvents(10);
		assertEquals(4, events.size());
		String[] expected = {"device", "a", "b", "new"};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], events.get(i).getAsString(MASSaver.COLUMN_VALUES));
		}

		// Deleting the rows returned for device and a leaves b at the head.
		saver.deleteEvents(events.subList(0, 2));
		assertEquals("b", saver.getEvents(10).get(0).getAsString(MASSaver.COLUMN_VALUES));
	}

	@Test
	public void positionGoesToTheNewestEventWithoutOne() {
		MASSaver saver = new MASSaver(RuntimeEnvironment.getApplication());
		saver.saveEvent(row(2, "first"));
		saver.saveEvent(row(2, "second"));

		// Only the newest row that lacks a position gets one; the older row stays null.
		saver.setPositionForLastUnlocated("40.400000, -3.700000", 300000L);

		List<ContentValues> events = saver.getEvents(10);
		assertNull(events.get(0).getAsString(MASSaver.COLUMN_POSITION));
		assertEquals("40.400000, -3.700000", events.get(1).getAsString(MASSaver.COLUMN_POSITION));
	}
}
