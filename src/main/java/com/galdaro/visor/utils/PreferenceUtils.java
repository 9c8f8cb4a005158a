/*
 * Builds a ListPreference summary by appending the lowercased label of the value currently stored
 * for it.
 */
package com.galdaro.visor.utils;

import android.content.SharedPreferences;
import android.preference.ListPreference;

import java.util.Locale;

public class PreferenceUtils {

	public static void setSummary(final ListPreference preference, String summary, final String defaultValue) {
		SharedPreferences prefs = preference.getSharedPreferences();
		String sharedPrefValue = prefs.getString(preference.getKey(), defaultValue);
		// Entry values and entries are parallel arrays: a stored "b" at index 1 appends
		// entries[1]. If nothing matches, the summary is left as passed.
		for (int i=0;i<preference.getEntryValues().length;i++){
			if (preference.getEntryValues()[i].equals(sharedPrefValue)){
				summary += " " + preference.getEntries()[i].toString().toLowerCase(Locale.getDefault());
				break;
			}
		}
		preference.setSummary(summary);
	}
}
