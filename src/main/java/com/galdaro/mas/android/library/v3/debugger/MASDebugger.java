package com.galdaro.mas.android.library.v3.debugger;

import android.util.Log;
import android.util.SparseArray;

import com.galdaro.mas.android.library.v3.MASClient;

/**
 * Logs the events the client queues or discards, by name, once set on the client.
 */
public class MASDebugger implements IMASDebugger {

	private static final String LOG_TAG = "MASDebugger";

	private final SparseArray<String> mNames = new SparseArray<String>();
	private EVENT_LOG_TYPE mLogType = EVENT_LOG_TYPE.NORMAL;

	private MASDebugger() {
	}

	public static IMASDebugger createDebugger() {
		return new MASDebugger();
	}

	@Override
	public void setEventName(int eventId, String name) {
		mNames.put(eventId, name);
	}

	@Override
	public void setLogType(EVENT_LOG_TYPE type) {
		mLogType = type;
	}

	/**
	 * Logs only while the client has a MASDebugger set.
	 */
	public static void log(LOG_PHASE phase, int eventId, String event) {
		IMASDebugger current = MASClient.MAS().getDebugger();
		MASDebugger debugger = current instanceof MASDebugger ? (MASDebugger) current : null;
		if (debugger != null) {
			Log.d(LOG_TAG, phase + " " + debugger.mNames.get(eventId, String.valueOf(eventId)) + " (" + debugger.mLogType + "): " + event);
		}
	}
}
