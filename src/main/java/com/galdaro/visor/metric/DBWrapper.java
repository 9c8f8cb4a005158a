/*
 * Wraps the app's ContentResolver for the metric event table at DBClasses.EventEntry.CONTENT_URI.
 * Each row holds an event serialized to JSON, its insertion time in epoch milliseconds, a delivery
 * state and a position string. Callers insert events with a state, read them back by state oldest
 * first, mark single rows delivered, store positions, delete delivered rows and count all rows.
 */
package com.galdaro.visor.metric;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBClasses;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.utils.LangUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Custom methods access to the events store used by Metric service
 */
public class DBWrapper {

    /**
     * These values are stored in the "delivered" column, where 0 means delivered and 1 means not
     * delivered, so the column cannot be read as a boolean.
     */
    public static final int DELIVERED_STATE = 0;
    public static final int NOT_DELIVERED_STATE = 1;
    public static final int PROCESSING_STATE = 2;

    /** Content resolver. */
    private static ContentResolver getContentResolver() {
        return VisorApp.getInstance().getContentResolver();
    }

    /**
     * Returns true when the id taken from the returned URI parses to something other than -1, the
     * default used when parsing fails.
     */
    public static boolean insertEvent(MetricEvent event, int state) {
        ContentValues values = new ContentValues();
        values.put("json", event.toJSON().toString());
        // Epoch milliseconds; selectEvent sorts on this value, and event processors compare it
        // with the current time to apply their TTL.
        values.put("insert_date", new Date().getTime());
        values.put("delivered", state);
        Uri insertedEvent = getContentResolver().insert(DBClasses.EventEntry.CONTENT_URI, values);
        return LangUtils.Integer.valueOfWithDefaultValue(DBClasses.EventEntry.getEventId(insertedEvent), -1) != -1;
    }

    /**
     * Returns null both when the query yields no cursor and when no row has the given state, so
     * callers must treat null as the empty result. A non-null list always has at least one element
     * and is ordered by insert_date ascending.
     */
    public static List<EventFromDB> selectEvent(int state) {
        // The int state is concatenated straight into the selection, so whereArgs stays empty.
        String where = "delivered = " + state;
        String[] whereArgs = new String[0];
        Cursor cursor = getContentResolver().query(DBClasses.EventEntry.CONTENT_URI,
                new String[] {
                        "_id", "json", "insert_date", "delivered", "position"
                }, where, whereArgs, "insert_date asc ");

        if (cursor == null) return null;

        List<EventFromDB> events = null;

        if (cursor.moveToFirst()) {

            // Column indices are resolved once, before the loop, and reused for every row.
            final int idIndex = cursor.getColumnIndex("_id");
            final int jsonIndex = cursor.getColumnIndex("json");
            final int dateIndex = cursor.getColumnIndex("insert_date");
            final int deliveredIndex = cursor.getColumnIndex("delivered");
            final int positionIndex = cursor.getColumnIndex("position");

            events = new ArrayList<EventFromDB>();

            do {
                EventFromDB event = new EventFromDB();
                event.setId(cursor.getInt(idIndex));
                event.setJson(cursor.getString(jsonIndex));
                event.setDate(cursor.getLong(dateIndex));
                event.setDelivered(cursor.getInt(deliveredIndex));
                event.setPosition(cursor.getString(positionIndex));

                events.add(event);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return events;
    }

    /**
     * This field has the same value as DELIVERED_STATE but is not final.
     */
    private static int EVENT_PROCESSED = 0;

    /**
     * Deletes every row whose delivered column equals EVENT_PROCESSED (0) and returns the number
     * of rows the provider reports deleted.
     */
    public static int deleteDeliveredEvent(int mask) {
        String where = "delivered = " + EVENT_PROCESSED;
        String[] whereArgs = new String[] {
        };

        return getContentResolver().delete(DBClasses.EventEntry.CONTENT_URI, where, whereArgs);

    }

    // 0 --> DELIVERED_STATE INT
    public static int updateDelivered(EventFromDB event) {
        // Only the row whose _id matches the event's id is changed, with the id bound as a
        // selection argument. The return value is the number of rows updated, which is 0 when no
        // row has that id.
        ContentValues values = new ContentValues();
        values.put("delivered", 0);
        String[] whereArgs = new String[] {
                "" + event.getId()
        };
        return getContentResolver()
                .update(DBClasses.EventEntry.CONTENT_URI, values, "_id=?", whereArgs);

    }

    /**
     * Writes the event's position string to the row with the same _id and returns the number of
     * rows updated.
     */
    public static int updatePosition(EventFromDB event) {
        ContentValues values = new ContentValues();
        values.put("position", event.getPosition());
        String[] whereArgs = new String[] {
                "" + event.getId()
        };
        return getContentResolver()
                .update(DBClasses.EventEntry.CONTENT_URI, values, "_id=?", whereArgs);

    }

    /**
     * Counts rows in every delivery state, not only pending ones, and returns 0 when the query
     * yields no cursor.
     */
    public static int getEventsCount() {
        Cursor cursor = getContentResolver().query(DBClasses.EventEntry.CONTENT_URI,
                new String[] {
                        "_id"
                }, null, null, "insert_date asc ");
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
}
