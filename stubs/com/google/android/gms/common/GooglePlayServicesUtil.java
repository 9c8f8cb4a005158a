/*
 * Stand-in for GooglePlayServicesUtil of Google Play services (com.google.android.gms.common),
 * which no registry serves. The services stand-ins (location through Android's LocationManager)
 * need nothing installed, so they always count as available.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
