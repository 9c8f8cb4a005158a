/*
 * Fetches a device location from the fused location provider and pushes it to a single listener.
 * The constructor first checks that Play services is available and, only then, calls
 * refreshLocation once and starts a repeating timer; without Play services nothing is set up. A
 * refresh connects a GoogleApiClient. onConnected passes on the last known location, then asks for
 * one fresh fix. onLocationChanged passes that fix on, disconnects and clears the client, so the
 * next refresh builds a new one. The lock guards the client field, which both the timer thread and
 * the connection callbacks touch.
 */
package com.galdaro.mas.android.library.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Obtains the device location through the fused location provider of Google
 * Play services. </br> The location is refreshed periodically (every 60
 * seconds) and delivered to the registered listener.
 */
public class MASLocationReceiver implements LocationListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

	/**
	 * Location Changed Listener
	 */
	public static interface OnLocationChangedListener {
		public void onLocationChanged(Location location);
	}

	private static final String LOG_TAG = "LocationManager";
	private static final boolean VERBOSE = false;
	// milliseconds (60s)
	private static final long REFRESH_TIME = 1000l * 60;

	/**
	 * Only one listener is kept: a later set replaces it, and null stops delivery because each
	 * call site checks for it.
	 */
	private OnLocationChangedListener listener;
	/**
	 * Milliseconds since the epoch of the last refresh that built a new client; reconnecting an
	 * existing client does not update it.
	 */
	private long updateTime;
	/**
	 * Stays null when Play services was unavailable at construction, since only that branch
	 * creates it.
	 */
	private Timer timer;
	private final Object lock = new Object();
	/**
	 * Non-null from a refresh until a fresh fix arrives; null tells the next refresh to build a
	 * new client.
	 */
	private GoogleApiClient googleApiClient;
	private Location mLastLocation;
	private Context mContext;

	public MASLocationReceiver(Context ctx) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);

		if (resultCode == ConnectionResult.SUCCESS) {
			printDebugLog("Google Play services is available.");
			mContext = ctx;
			refreshLocation(ctx);

			// Start timer
			timer = new Timer();
			// First run after 60 s, then every 60 s, on the Timer's own background thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {

					long timeDiff = System.currentTimeMillis() - updateTime;
					// The test is strict, so a tick exactly 60000 ms after updateTime skips the
					// refresh; a new client built by an outside refreshLocation call within the
					// last 60 s also makes the tick skip.
					if (timeDiff > REFRESH_TIME) {
						refreshLocation(mContext);
					}

				}
			}, REFRESH_TIME, REFRESH_TIME);
		}
	}

	public void setOnLocationChangedListener(OnLocationChangedListener listener) {
		this.listener = listener;
	}

	public void refreshLocation(Context context) {
		// The passed context replaces the stored one and is used by later callbacks and by timer
		// refreshes.
		mContext = context;

		synchronized (lock) {
			// A null client means no request is pending, so a new client is built and the time
			// stamp is reset.
			if (googleApiClient == null) {
				updateTime = System.currentTimeMillis();
				printDebugLog("Requesting location.");

				googleApiClient = new GoogleApiClient.Builder(mContext).addApi(LocationServices.API)
						.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
				googleApiClient.connect();

			} else {
				// A client still present means the last request got no fix yet; reconnecting it
				// reruns onConnected without touching updateTime.
				googleApiClient.disconnect();
				googleApiClient.connect();
			}
		}

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		printDebugLog("On Connected  [connectionHint=" + connectionHint + "]");

		// Without fine location permission nothing is delivered or requested, and the client stays
		// connected until the next refresh.
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			// getLastLocation may return null, and that null is passed to the listener as is.
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
			if (listener != null)
				listener.onLocationChanged(mLastLocation);

			// Asks for a single fix at balanced power and gives up after 20 seconds (20 * 1000
			// ms).
			LocationRequest request = LocationRequest.create();
			request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			request.setExpirationDuration(20 * 1000);
			request.setNumUpdates(1);

			// The client can drop between connecting and here, so the request is sent only while
			// it is still connected.
			if (googleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		printDebugLog("On Location Changed: " + location);
		printDebugLog("Location received.");
		mLastLocation = location;
		if (listener != null) {
			listener.onLocationChanged(mLastLocation);
		}
		// Both steps run under the same lock as refreshLocation, so a concurrent refresh sees
		// either the live client or null.
		synchronized (lock) {
			googleApiClient.disconnect();
			googleApiClient = null;
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult result) {
		printDebugLog("On Connection Failed");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// INTENTIONALLY LEFT BLANK
	}

	@Override
	public void onProviderDisabled(String provider) {
		printDebugLog("On Provider Disabled: " + provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		printDebugLog("On Provider Enabled: " + provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		printDebugLog("On Status Changed [provider=" + provider + "; status=" + status + "; extras=" + extras + " ]");
	}

	/**
	 * Disconnects the location client and cancels the refresh timer
	 */
	@Override
	protected void finalize() throws Throwable {
		if (googleApiClient != null) {
			if (googleApiClient.isConnected())
				googleApiClient.disconnect();
			googleApiClient = null;
			timer.cancel();
		}
		super.finalize();
	}

	/**
	 * The body is empty, so every debug message passed here is dropped.
	 */
	public void printDebugLog(String log) {
	}

}
