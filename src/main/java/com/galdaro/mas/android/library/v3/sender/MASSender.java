/*
 * Stores analytics events locally and tags those that need a position with the latest known
 * coordinates, while a background sender thread built on the same store is started at
 * construction. Location updates arrive through the listener callback. Each non-null one refreshes
 * the cached position and backfills the most recent stored event that has no position. Every
 * callback also asks the sender thread to skip its initial wait.
 */
package com.galdaro.mas.android.library.v3.sender;

import android.content.Context;
import android.location.Location;

import com.galdaro.mas.android.library.utils.MASLocationReceiver;
import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.mas.android.library.v3.model.utils.MASEventMapper;
import com.galdaro.mas.android.library.v3.saver.IMASSaver;
import com.galdaro.mas.android.library.v3.saver.MASSaver;

import java.util.Locale;

public class MASSender implements MASLocationReceiver.OnLocationChangedListener {

	private final static String POSITION_FORMAT = "%f, %f";

	private MASSenderThread senderThread;

	private IMASSaver database;

	private MASLocationReceiver locationReceiver;

	private String lastPositionReceived;

	public MASSender(Context context, String secret, String deviceId, boolean fakeSend) {

		database = new MASSaver(context);

		senderThread = new MASSenderThread(secret, deviceId, database, context, fakeSend);

		// 20 × 1000 = 20,000 ms initial wait; the first location callback can cut it short through
		// skipInitWait.
		senderThread.setInitWait(20 * 1000); //20 segundos

		senderThread.start();

		locationReceiver = new MASLocationReceiver(context);

		locationReceiver.setOnLocationChangedListener(this);
	}

	public void setServiceUrl(String webServiceUrl)
	{
		senderThread.setServiceUrl(webServiceUrl);
	}

	public void send(MASEvent event) {
		if(event.needPosition()){
			// lastPositionReceived stays null until the first non-null location arrives, so events
			// sent earlier get a null position.
			event.setPosition(lastPositionReceived);
		}
		database.saveEvent(MASEventMapper.getDBEvent(event));
	}

	public void sendPriorityEvent(MASEvent event) {
		if(event.needPosition()){
			event.setPosition(lastPositionReceived);
		}
		database.savePriorityEvent(MASEventMapper.getDBEvent(event));
	}

	public void sendUniqueEvent(MASEvent event) {
		if(event.needPosition()){
			event.setPosition(lastPositionReceived);
		}
		database.saveUniqueEvent(MASEventMapper.getDBEvent(event));
	}

	@Override
	public void onLocationChanged(Location loc) {
		if (loc != null) {
			// Locale.US keeps a dot as the decimal mark, so latitude 40.4 and longitude -3.7
			// become "40.400000, -3.700000". A comma-decimal locale would clash with the comma
			// that separates the two values.
			lastPositionReceived = String.format(Locale.US, POSITION_FORMAT, loc.getLatitude(), loc.getLongitude());

			// establecer la posición del último evento sin localización con ese dato
			database.setPositionForLastUnlocated(lastPositionReceived, 300000L); // máximo 5 minutos de antigüedad (ms)
		}
		// Runs even when loc is null, so any location callback ends the sender thread's initial
		// wait.
		senderThread.skipInitWait();
	}

	public MASLocationReceiver getLocationReceiver() {
		return locationReceiver;
	}
}
