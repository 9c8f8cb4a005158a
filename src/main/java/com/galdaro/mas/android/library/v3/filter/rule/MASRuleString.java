/*
 * Rejects any event whose parameter value has already been accepted once.
 */
package com.galdaro.mas.android.library.v3.filter.rule;

import com.galdaro.mas.android.library.v3.model.MASEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Accepts only the first event for each value of a parameter.
 */
public class MASRuleString implements IMASRule {

	private final String mKey;
	private final Set<String> mSeen = new HashSet<String>();

	private MASRuleString(String key) {
		mKey = key;
	}

	public static IMASRule unique(String key) {
		return new MASRuleString(key);
	}

	@Override
	public synchronized boolean isValid(MASEvent event) {
		// HashSet.add returns false for a value already in the set, so only the first event with
		// it passes. The set never shrinks for the life of this rule object.
		return mSeen.add(event.getExtraParameter(mKey));
	}
}
