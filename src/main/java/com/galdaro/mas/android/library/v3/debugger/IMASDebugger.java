/*
 * Lets a debugger give event ids readable names and pick a log type for the log lines.
 */
package com.galdaro.mas.android.library.v3.debugger;

public interface IMASDebugger {

	enum EVENT_LOG_TYPE {
		NORMAL
	}

	enum LOG_PHASE {
		ADDED, DISCARDED
	}

	void setEventName(int eventId, String name);

	void setLogType(EVENT_LOG_TYPE type);
}
