/*
 * Stand-in for ConnectionResult of Google Play services (com.google.android.gms.common), which no
 * registry serves. Only the SUCCESS code; the client stand-in never fails to connect.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
}
