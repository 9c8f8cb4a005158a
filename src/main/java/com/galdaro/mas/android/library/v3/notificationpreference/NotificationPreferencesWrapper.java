/*
 * Static reads and writes on the preferences file named by Constant.SHARED_PREF_NAME. Each call
 * opens the file again from the given context, and each write commits synchronously. The
 * last-modified date is stored as text in a pattern the caller chooses, so saving and reading must
 * use the same pattern, or reading gives null.
 */
package com.galdaro.mas.android.library.v3.notificationpreference;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The survey id, its last-modified date and whether push preferences exist, in the shared
 * preferences file of MASPreferences.
 */
public class NotificationPreferencesWrapper {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getSurveyPushPush(Context context) {
		// Null when no survey was saved.
		return prefs(context).getString(Constant.SP_SURVEY, null);
	}

	public static void saveSurveyPush(Context context, String survey) {
		prefs(context).edit().putString(Constant.SP_SURVEY, survey).commit();
	}

	public static void saveLastModified(Context context, Date date, String pattern) {
		// Locale.US keeps month and day names the same on every device locale, so the text parses
		// again later.
		prefs(context).edit().putString(Constant.SP_LAST_MODIFIED, new SimpleDateFormat(pattern, Locale.US).format(date)).commit();
	}

	/**
	 * @return null when none is stored or it does not match the pattern.
	 */
	public static Date getLastModified(Context context, String pattern) {
		String value = prefs(context).getString(Constant.SP_LAST_MODIFIED, null);
		if (value == null) {
			return null;
		}
		try {
			// Uses the same Locale.US as saveLastModified, so a value saved with this pattern
			// parses back.
			return new SimpleDateFormat(pattern, Locale.US).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	public static void deleteLastModified(Context context) {
		prefs(context).edit().remove(Constant.SP_LAST_MODIFIED).commit();
	}

	public static void setHasNotificationPush(Context context, boolean hasNotificationPush) {
		prefs(context).edit().putBoolean(Constant.SP_HAS_NOTIFICATION_PUSH, hasNotificationPush).commit();
	}

	public static boolean hasNotificationPush(Context context) {
		// False until a value has been saved.
		return prefs(context).getBoolean(Constant.SP_HAS_NOTIFICATION_PUSH, false);
	}
}
