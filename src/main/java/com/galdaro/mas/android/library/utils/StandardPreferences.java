package com.galdaro.mas.android.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences, opened once when the MAS client starts.
 */
public class StandardPreferences {

	private static SharedPreferences sPreferences;

	public static synchronized void init(Context context) {
		if (sPreferences == null) {
			sPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		}
	}
}
