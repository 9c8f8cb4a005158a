/*
 * Stand-in for LocationServices of Google Play services (com.google.android.gms.location), which
 * no registry serves. FusedLocationApi hands on to Android's LocationManager: the last fix is the
 * newest last known location of the enabled providers; updates come from the network provider
 * (the balanced-power priority, the only one asked for), or from GPS when only GPS is enabled, on
 * the main looper, and stop after the request's number of fixes or its expiration.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

	/** Token for GoogleApiClient.Builder.addApi. */
	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}

	public static final class FusedLocationProviderApi {

		private FusedLocationProviderApi() {
		}

		public Location getLastLocation(GoogleApiClient client) {
			LocationManager manager = getManager(client);
			Location last = null;
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
			return last;
		}

		public void requestLocationUpdates(GoogleApiClient client, final LocationRequest request,
				final LocationListener listener) {
			final LocationManager manager = getManager(client);
			String provider = LocationManager.NETWORK_PROVIDER;
			if (!manager.isProviderEnabled(provider) && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			}

			final android.location.LocationListener updates = new android.location.LocationListener() {
				private int mCount;

				@Override
				public void onLocationChanged(Location location) {
					if (++mCount >= request.getNumUpdates()) {
						manager.removeUpdates(this);
					}
					listener.onLocationChanged(location);
				}
			};
			manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());

			if (request.getExpirationDuration() != Long.MAX_VALUE) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						manager.removeUpdates(updates);
					}
				}, request.getExpirationDuration());
			}
		}

		private static LocationManager getManager(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}
	}
}
