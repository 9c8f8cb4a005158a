package com.galdaro.mas.android.library.v3.filter.rule;

import com.galdaro.mas.android.library.v3.model.MASEvent;

/**
 * Accepts an event whose numeric parameter is at least a minimum. A missing or non-numeric value
 * is not accepted.
 */
public class MASRuleInt implements IMASRule {

	private final String mKey;
	private final long mMin;

	private MASRuleInt(String key, long min) {
		mKey = key;
		mMin = min;
	}

	public static IMASRule equalOrGreater(String key, int min) {
		return new MASRuleInt(key, min);
	}

	@Override
	public boolean isValid(MASEvent event) {
		try {
			return Long.parseLong(event.getExtraParameter(mKey)) >= mMin;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
