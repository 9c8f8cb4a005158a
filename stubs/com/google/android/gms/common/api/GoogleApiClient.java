/*
 * Stand-in for GoogleApiClient of Google Play services (com.google.android.gms.common.api), which
 * no registry serves. There is no services process to bind: connect() succeeds, asynchronously on
 * the main looper, with onConnected(null); it never fails, so the failure listener is never
 * called. The only API, LocationServices.API, works on Android's LocationManager; disconnect()
 * stops the location updates requested through the client, as the services drop a client's
 * requests.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {

		private final Context mContext;
		private ConnectionCallbacks mCallbacks;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mContext, mCallbacks);
		}
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private volatile boolean mConnected;
	private final List<Runnable> mOnDisconnect = new ArrayList<Runnable>();

	private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
		mContext = context;
		mCallbacks = callbacks;
	}

	public Context getContext() {
		return mContext;
	}

	public void connect() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mConnected) {
					mConnected = true;
					if (mCallbacks != null) {
						mCallbacks.onConnected(null);
					}
				}
			}
		});
	}

	public synchronized void disconnect() {
		mConnected = false;
		for (Runnable stop : mOnDisconnect) {
			stop.run();
		}
		mOnDisconnect.clear();
	}

	/** For LocationServices: what stops a request made through this client. */
	public synchronized void addOnDisconnect(Runnable stop) {
		mOnDisconnect.add(stop);
	}

	public boolean isConnected() {
		return mConnected;
	}
}
