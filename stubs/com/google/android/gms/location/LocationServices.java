/*
 * Stand-in for LocationServices of Google Play services (com.google.android.gms.location), which
 * no registry serves. FusedLocationApi hands on to Android's LocationManager: the last fix is the
 * newest last known location of the enabled providers; updates come from the network provider
 * (the balanced-power priority, the only one asked for), or from GPS when only GPS is enabled, on
 * the main looper, and stop after the request's number of fixes, at its expiration or when the
 * client disconnects; fixes already on their way to the looper are dropped then too.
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

			Updates updates = new Updates(manager, request.getNumUpdates(), listener);
			manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
			client.addOnDisconnect(updates);

			if (request.getExpirationDuration() != Long.MAX_VALUE) {
				new Handler(Looper.getMainLooper()).postDelayed(updates, request.getExpirationDuration());
			}
		}

		private static LocationManager getManager(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}
	}

	/** One request's updates; run() stops them, and the fixes still queued for the listener are dropped. */
	private static final class Updates implements android.location.LocationListener, Runnable {

		private final LocationManager mManager;
		private final LocationListener mListener;
		private volatile int mUpdatesLeft;

		Updates(LocationManager manager, int numUpdates, LocationListener listener) {
			mManager = manager;
			mUpdatesLeft = numUpdates;
			mListener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (mUpdatesLeft <= 0) {
				return;
			}
			if (--mUpdatesLeft == 0) {
				run();
			}
			mListener.onLocationChanged(location);
		}

		@Override
		public void run() {
			mUpdatesLeft = 0;
			mManager.removeUpdates(this);
		}
	}
}
