package com.galdaro.mas.android.library.v3.filter.rule;

import com.galdaro.mas.android.library.v3.model.MASEvent;

/**
 * Discards every event it is set for.
 */
public class MASRuleNeverValid implements IMASRule {

	public static IMASRule discardAlways() {
		return new MASRuleNeverValid();
	}

	@Override
	public boolean isValid(MASEvent event) {
		return false;
	}
}
