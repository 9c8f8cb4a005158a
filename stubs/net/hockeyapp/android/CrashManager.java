/*
 * Stand-in for CrashManager of HockeySDK (net.hockeyapp.android), which no registry serves. No
 * crash reporting: register() keeps nothing and nothing is ever uploaded.
 */
package net.hockeyapp.android;

import android.content.Context;

public final class CrashManager {

	private CrashManager() {
	}

	public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
	}
}
