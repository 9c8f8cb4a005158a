/*
 * A single accept or reject test on one event, used per event id by a filter.
 */
package com.galdaro.mas.android.library.v3.filter.rule;

import com.galdaro.mas.android.library.v3.model.MASEvent;

public interface IMASRule {

	boolean isValid(MASEvent event);
}
