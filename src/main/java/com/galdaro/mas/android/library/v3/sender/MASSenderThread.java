/*
 * Runs as a daemon thread. After an optional initial wait, it drains the queue in batches of up to
 * 50, sleeps 30 s and repeats until interrupted. Each batch becomes one POST body, and its rows
 * are deleted only after a 2xx answer, so a failed upload leaves them for the next round. The
 * service URL may change at any time because it is volatile and read once per batch.
 */
package com.galdaro.mas.android.library.v3.sender;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.galdaro.mas.android.library.v3.model.MASEventHeader;
import com.galdaro.mas.android.library.v3.model.utils.MASStringJoiner;
import com.galdaro.mas.android.library.v3.saver.IMASSaver;
import com.galdaro.mas.android.library.v3.saver.MASSaver;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Uploads the queued events to the service URL: one line per event, the header MASEventHeader
 * builds followed by the event's ordered values. Rows leave the queue only once the service
 * answers 2xx (or at once with fakeSend). Without a service URL the events stay queued.
 */
public class MASSenderThread extends Thread {

	private static final String LOG_TAG = "MASSenderThread";
	private static final long SEND_INTERVAL = 30 * 1000;
	private static final int MAX_EVENTS = 50;
	private static final int TIMEOUT = 15 * 1000;

	private final String mSecret;
	private final String mDeviceId;
	private final IMASSaver mSaver;
	private final boolean mFakeSend;
	private final Object mLock = new Object();
	/**
	 * Read once when run starts, so a value set after that has no effect.
	 */
	private long mInitWait;
	/**
	 * Guarded by mLock. If set before run reaches the wait, the wait is skipped; if set during it,
	 * notifyAll wakes the thread early.
	 */
	private boolean mSkipInitWait;
	private volatile String mServiceUrl;

	public MASSenderThread(String secret, String deviceId, IMASSaver saver, Context context, boolean fakeSend) {
		super(LOG_TAG);
		setDaemon(true);
		mSecret = secret;
		mDeviceId = deviceId;
		mSaver = saver;
		mFakeSend = fakeSend;
	}

	public void setInitWait(long initWait) {
		mInitWait = initWait;
	}

	public void setServiceUrl(String serviceUrl) {
		mServiceUrl = serviceUrl;
	}

	public void skipInitWait() {
		synchronized (mLock) {
			mSkipInitWait = true;
			mLock.notifyAll();
		}
	}

	@Override
	public void run() {
		try {
			synchronized (mLock) {
				if (!mSkipInitWait && mInitWait > 0) {
					mLock.wait(mInitWait);
				}
			}
			while (!isInterrupted()) {
				// Keeps going while batches come back full. A backlog of 120 rows goes out as 50,
				// 50 and 20 with no sleep in between.
				while (sendQueuedEvents()) {
				}
				// An interrupt during this sleep throws InterruptedException, which ends the loop.
				sleep(SEND_INTERVAL);
			}
		} catch (InterruptedException e) {
			Log.d(LOG_TAG, "stopped");
		}
	}

	/**
	 * @return true when a full batch went out and more may be waiting.
	 */
	private boolean sendQueuedEvents() {
		String serviceUrl = mServiceUrl;
		if (serviceUrl == null && !mFakeSend) {
			// With no URL and no fakeSend, nothing is read, and the thread sleeps and checks
			// again.
			return false;
		}
		List<ContentValues> events = mSaver.getEvents(MAX_EVENTS);
		if (events.isEmpty()) {
			return false;
		}
		StringBuilder body = new StringBuilder();
		for (ContentValues event : events) {
			// The header is built per row from its stored columns, including the value count saved
			// by MASEventMapper.
			String header = new MASEventHeader()
					.eventId(event.getAsInteger(MASSaver.COLUMN_EVENT_ID))
					.number(event.getAsInteger(MASSaver.COLUMN_NUMBER))
					.secret(mSecret)
					.deviceId(mDeviceId)
					.position(event.getAsString(MASSaver.COLUMN_POSITION))
					.date(event.getAsLong(MASSaver.COLUMN_DATE))
					.create();
			// Each line is the header, a separator and the already-joined values. Lines are
			// separated by newlines.
			body.append(MASStringJoiner.joinStrings(header, event.getAsString(MASSaver.COLUMN_VALUES))).append('\n');
		}
		// With fakeSend the network is skipped but the rows are still deleted below, so those
		// events never reach a service.
		if (!mFakeSend && !post(serviceUrl, body.toString())) {
			return false;
		}
		mSaver.deleteEvents(events);
		// Exactly 50 means more may be waiting. A batch of 49 shows the queue was drained.
		return events.size() == MAX_EVENTS;
	}

	private boolean post(String serviceUrl, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serviceUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			return code >= 200 && code < 300;
		} catch (Exception e) {
			// Any exception, including a connect or read timeout after 15 s, returns false, so the
			// rows stay queued.
			Log.w(LOG_TAG, "MAS upload failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
