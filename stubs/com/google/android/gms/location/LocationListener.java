/*
 * Stand-in for the fused LocationListener of Google Play services (com.google.android.gms.location),
 * which no registry serves. Called by LocationServices.FusedLocationApi with each fix.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
