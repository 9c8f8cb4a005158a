package com.jalnoza.android.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values kept in the default preferences.
 */
public final class PrefUtils {

	private static final String PREF_TIME_USER_WENT_BACKGROUND = "pref_time_user_went_background";

	private PrefUtils() {}

	/**
	 * Stores now (ms) as the moment the app went to the background.
	 */
	public static void setTimeUserWentBackgroundNow(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(PREF_TIME_USER_WENT_BACKGROUND, System.currentTimeMillis()).apply();
	}

	/**
	 * @return the moment (ms) the app last went to the background, 0 if never
	 */
	public static long getTimeUserWentBackground(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_TIME_USER_WENT_BACKGROUND, 0);
	}
}
