/*
 * Writes Android log messages under a caller's tag, prefixing each text with the tag and appending
 * the throwable's string form. Debug, error and wtf output depend on the isDebug flag. When
 * doToast is set, wtf output becomes a long toast instead. Both flags are private, start false and
 * nothing in this class changes them, so by default only the info and LOGI methods write.
 */
package com.galdaro.visor.utils;

import android.util.Log;
import android.widget.Toast;

import com.galdaro.visor.application.VisorApp;

/**
 * clase de utilidades para escribir logs usando el Log de android
 */
public class LogUtils {
	private static boolean isDebug = false;

	public static String makeTagName(Class<?> clazz) {
		return clazz.getSimpleName();
	}

	/* escribe un log tipo debug */
	public static void LOGD(String TAG, String message) {
		if(isDebug) Log.d(TAG, message);
	}

	public static void debugLog(String classTag, String message) {
		if(isDebug) Log.d(classTag, message);
	}

	public static void info(String classTag, String message) {
		info(classTag, message, null);
	}

	/* escribe un log tipo info */
	public static void LOGI(String TAG, String message) {
		LOGI(TAG, message, null);
	}
	
	/* escribe un log tipo info */
	public static void LOGI(String TAG, String message, Throwable t){
		String msg = formatMessage(TAG, message, t);
		// The throwable is passed as well, so Log.i prints its stack trace after the formatted
		// text.
		Log.i(TAG, msg, t);
	}

	public static void info(String classTag, String message, Throwable e) {
		final String m = formatMessage(classTag, message, e);
		Log.i(classTag, m, e);
	}

	public static void errorLog(String tag, String message) {
		errorLog(tag, message, null);
	}

	/* escribe un log tipo error */
	public static void LOGE(String TAG, String message, Throwable t){
		if(isDebug) {
			String msg = formatMessage(TAG, message, t);
			Log.e(TAG, msg, t);
		}
	}

	/* escribe un log tipo error */
	public static void LOGE(String TAG, String message) {
		LOGE(TAG, message, null);
	}

	public static void errorLog(String classTag, String message, Throwable e) {
		if(isDebug) {
			final String m = formatMessage(classTag, message, e);
			Log.e(classTag, m, e);
		}
	}

	/**
	 * When true, wtf and LOGWTF show the message as a long toast through the application and skip
	 * logging.
	 */
	private static boolean doToast = false;

	public static void wtf(String classTag, Throwable t) {
		wtf(classTag ,null, t);
	}

	public static void wtf(String classTag, String message) {
		wtf(classTag ,message, null);
	}

	public static void wtf(String classTag, String message, Throwable t) {
		final String m = formatMessage(classTag, message, t);
		if(doToast) {
			VisorApp.getInstance().toastMessage(m, Toast.LENGTH_LONG);
		} else {
			// Logs under the fixed tag "WTF" with only the formatted text. The throwable's stack
			// trace is not printed here, unlike in LOGWTF.
			if(isDebug)Log.wtf("WTF",m);
		}
	}

	public static void LOGWTF(String tag, Throwable cause) {
		LOGWTF(tag ,null, cause);
	}

	public static void LOGWTF(String tag, String message) {
		LOGWTF(tag ,message, null);
	}

	public static void LOGWTF(String tag, String message, Throwable cause) {
		final String m = formatMessage(tag, message, cause);
		if(doToast) {
			VisorApp.getInstance().toastMessage(m, Toast.LENGTH_LONG);
		} else {
			if(isDebug)Log.wtf("WTF", m, cause);
		}
	}

	private static String formatMessage(String classTag, String message, Throwable e) {
		// Null parts are left out, so ("Net", "failed", null) gives "Net failed". A throwable adds
		// a space followed by its toString.
		final String m = classTag + (message != null ? " " + message : "") + (e != null ? " " + e : "");
		return m;
	}
}
