package com.galdaro.mas.android.library.v3.model;

import java.util.HashMap;

/**
 * A MAS event: extra parameters sent in the order given at creation, with optional timing.
 */
public interface IMASEvent {

	/** Marker shared by the event classes. */
	interface EventConstants {
	}

	/** Parameter orders of the events built by MASClientHelper. */
	interface ParamOrders {
		String[] READ_ARTICLE_ORDER = {"tpuIDsys", "tpuID", "pubID", "edcID", "addonID", "artId", "timespan"};
		String[] SHARE_ORDER = {"tpuIDsys", "tpuID", "pubID", "edcID", "addonID", "artId"};
		String[] READ_URL_ORDER = {"tpuIDsys", "tpuID", "pubID", "edcID", "addonID", "URL"};
		String[] READ_SECTIONS_ORDER = {"tpuIDsys", "tpuID", "pubID", "edcID", "addonID", "section", "timespan"};
		String[] READ_AD_ORDER = {"tpuIDsys", "tpuID", "pubID", "edcID", "addonID", "timespan"};
	}

	IMASEvent addExtraParameter(String key, Object o);

	IMASEvent addExtraParameters(HashMap<String, Object> extraParameters);

	IMASEvent concatExtraParameter(String key, int[] intArray, String separator);

	IMASEvent start();

	IMASEvent resume();

	IMASEvent pause();

	IMASEvent forcePause();

	IMASEvent pauseBackground();

	IMASEvent resumeBackground();

	IMASEvent finish();

	IMASEvent copy();

	boolean getWasPlaying();

	void setWasPlaying(boolean wasPlaying);
}
