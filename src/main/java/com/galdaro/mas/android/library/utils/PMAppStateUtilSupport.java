package com.galdaro.mas.android.library.utils;

/**
 * Keeps the app state listener before API 14, where no lifecycle callbacks exist (MASClient only
 * takes this path on those systems).
 */
public class PMAppStateUtilSupport {

	private static final PMAppStateUtilSupport INSTANCE = new PMAppStateUtilSupport();

	private PMAppStateUtil.OnAppStateChangedListener mListener;

	public static PMAppStateUtilSupport get() {
		return INSTANCE;
	}

	public void setOnAppChangedListener(PMAppStateUtil.OnAppStateChangedListener listener) {
		mListener = listener;
	}
}
