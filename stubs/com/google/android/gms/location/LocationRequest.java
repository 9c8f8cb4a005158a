/*
 * Stand-in for LocationRequest of Google Play services (com.google.android.gms.location), which no
 * registry serves. Holds what LocationServices.FusedLocationApi reads: expiration and number of
 * fixes.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private long mExpirationDuration = Long.MAX_VALUE;
	private int mNumUpdates = Integer.MAX_VALUE;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	/** Only the balanced priority is asked for, and LocationServices serves it from any priority. */
	public LocationRequest setPriority(int priority) {
		return this;
	}

	public LocationRequest setExpirationDuration(long millis) {
		mExpirationDuration = millis;
		return this;
	}

	public LocationRequest setNumUpdates(int numUpdates) {
		mNumUpdates = numUpdates;
		return this;
	}

	long getExpirationDuration() {
		return mExpirationDuration;
	}

	int getNumUpdates() {
		return mNumUpdates;
	}
}
