package com.jalnoza.android.utils;

import android.util.Log;

import com.galdaro.BuildConfig;

/**
 * Logging helpers of the sign-in library.
 */
public final class LogUtils {

	private static final String TAG = "JalnozaLogUtils";

	private LogUtils() {}

	/**
	 * Throws the exception in debug builds; in release builds it is only logged.
	 */
	public static void throwDebugException(RuntimeException exception) {
		if (BuildConfig.DEBUG) {
			throw exception;
		}
		Log.e(TAG, "Unexpected exception", exception);
	}
}
