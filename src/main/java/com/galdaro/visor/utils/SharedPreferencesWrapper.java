/*
 * Stores small pieces of app state in SharedPreferences. Bookmarks live in a private file named
 * after each article's key and share the "item_id" and "vertical_page" keys. Flags, the default
 * edition, timestamps and the version code go in the default preferences file, where each value
 * has its own key. Every save commits synchronously.
 */
package com.galdaro.visor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.BookmarkInfo;

public class SharedPreferencesWrapper {

	private static final String LOG_TAG = SharedPreferencesWrapper.class.getSimpleName();

	public static void updateOrCreateBookmark(final String uniqueKeyOfDummy, final int itemId, final int currentPage) {
		// Each key gets its own preferences file, so deleteBookmark can clear that file as a
		// whole.
		final SharedPreferences prefs = VisorApp.getInstance().getSharedPreferences(uniqueKeyOfDummy, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("item_id", itemId);
		editor.putInt("vertical_page", currentPage);
		// commit() writes to disk on the calling thread, and its boolean result is ignored.
		editor.commit();
	}
	
	public static BookmarkInfo getBookmark(final String uniqueKeyOfArticle) {
		SharedPreferences prefs = VisorApp.getInstance().getSharedPreferences(uniqueKeyOfArticle, Context.MODE_PRIVATE);
		BookmarkInfo bookmark = null;

		// Both keys must be present. A file that was never written, or that holds only one of the
		// keys, yields null.
		if (prefs.contains("vertical_page") && prefs.contains("item_id")) {
			bookmark = new BookmarkInfo();
			// The defaults here are never used, because both keys were checked above.
			bookmark.item_id = prefs.getInt("item_id", 1);
			bookmark.vertical_page = prefs.getInt("vertical_page", 0);
		}

		return bookmark;
	}

	public static void deleteBookmark(final String uniqueKeyOfArticle) {
		SharedPreferences prefs = VisorApp.getInstance().getSharedPreferences(uniqueKeyOfArticle, Context.MODE_PRIVATE);
		// Removes every key in that article's file, not only the two bookmark keys.
		prefs.edit().clear().commit();
	}

	public static void saveAutoCustomButtonDisabled(String url) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VisorApp.getInstance());
		SharedPreferences.Editor editor = prefs.edit();
		// The URL string itself is the key, so the flag is stored per URL.
		editor.putBoolean(url, true);
		editor.commit();
	}

	public static boolean isAutoCustomButtonDisabled(final String url) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VisorApp.getInstance());
		// A URL that was never saved reads as false.
		return prefs.getBoolean(url, false);
	}

	public static String getEditionByDefault(final String uniqueKeyOfTpu) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VisorApp.getInstance());
		// Returns null when no edition has been saved for this key.
		return prefs.getString(uniqueKeyOfTpu, null);
	}

	public static void saveEditionByDefautl(final String uniqueKeyOfTpu, final String uniqueKeyOfNewsstand) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VisorApp.getInstance());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(uniqueKeyOfTpu, uniqueKeyOfNewsstand);
		editor.commit();
	}
	
	public static Long getLastUEPushSent() {
		// Returns 0 when nothing has been saved yet; the long is autoboxed to Long.
		return PreferenceManager.getDefaultSharedPreferences(VisorApp.getInstance()).getLong("sp_ue_last_sent", 0);
	}
	
	public static void saveLastUEPushSent(long dateInMillis) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VisorApp.getInstance());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("sp_ue_last_sent", dateInMillis);
		editor.commit();
	}
	
	public static long getLastLoginDialogShown() {
		return PreferenceManager.getDefaultSharedPreferences(VisorApp.getInstance()).getLong("sp_last_login_shown", 0);
	}
	
	public static int getLastVersionCodeApp() {
		// Returns -1 when no version code has been saved yet.
		return PreferenceManager.getDefaultSharedPreferences(VisorApp.getInstance()).getInt("sp_last_version_code", -1);
	}
	
	public static void saveLastLoginDialogShown(long dateInMillis) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VisorApp.getInstance());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("sp_last_login_shown", dateInMillis);
		editor.commit();
	}
	
	public static void saveLastVersionCodeApp(int versionCode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VisorApp.getInstance());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("sp_last_version_code", versionCode);
		editor.commit();
	}

}
