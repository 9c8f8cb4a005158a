package com.galdaro.mas.android.library.v3.filter;

import com.galdaro.mas.android.library.v3.filter.rule.IMASRule;

public interface IMASFilter {

	/** Every rule of an event id must accept the event for it to be sent. */
	void addRuleForEventId(int eventId, IMASRule rule);

	void clear();
}
