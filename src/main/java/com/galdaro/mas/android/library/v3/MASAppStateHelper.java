/*
 * Tracks app sessions for the MAS client. Going to background pauses every lazy event and
 * schedules a session-end runnable for 60 seconds later. Returning to the foreground cancels it,
 * sends an activate event (type 2) unless ignoreNextSessionExpiry is set, resumes events that were
 * playing, and keeps one pending deactivate event (type 3). The session-end runnable flushes the
 * lazy events, then restores copies of those that were playing and prunes group storage. The
 * handler and runnable are built on the first foreground call, so that call must come before
 * appEnterBackground.
 */
package com.galdaro.mas.android.library.v3;

import android.app.Activity;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Handler;

import com.galdaro.mas.android.library.utils.PMAppStateUtil;
import com.galdaro.mas.android.library.v3.model.IMASEvent;
import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.mas.android.library.v3.model.notification.MASNotification;
import com.galdaro.mas.android.library.v3.model.notification.MASNotificationHandleListener;
import com.galdaro.mas.android.library.v3.notificationpreference.Utils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Listener of PMAppStateUtil app state changes. Allows application event tracking
 * (deactivate at foreground shift). Allows app wake-up event track.
 */
public class MASAppStateHelper implements PMAppStateUtil.OnAppStateChangedListener, IMASEvent.EventConstants {
	public static final String FROM_NOTIFICATION = "fromNot";
	public static final String MAS_LAST_DATE_ACTIVE = "kMASLastDateActive";
	public static final String NOTIFICATION_BUNDLE_KEY = "MAS_NOTIFICATION";
	public static final String NOTIFICATION_SENDER_ID = "notSenderId";
	public static final String NOTIFICATION_PARAM_FILE = "notificationParamFile";
	private static final String MAS_DEACTIVATE_UNIQUE = "deactivateunique";
	/**
	 * Milliseconds, used as both the connect timeout and the socket timeout in createHttpClient.
	 */
	private static final int TIMEOUT = 5000;
	MASFinishSessionRunnable sessionEndRunnable;
	/**
	 * Created together on the first foreground entry; the no-argument Handler posts to the looper
	 * of the thread that made that call.
	 */
	Handler sessionHandler;
	/**
	 * ++++++++++++++++++++++++ Reference Class +++++++++++++++++++++++++++++++
	 **/
	private MASClient mClient;
	/**
	 * ++++++++++++++++++++++++ App Resumed Parameters +++++++++++++++++++++++++++++++
	 **/
	private String mNotKey = FROM_NOTIFICATION;
	private String mNotSenderIdKey = NOTIFICATION_SENDER_ID;
	private String mLastSectionEventKey = "";
	/**
	 * Set by the session-end runnable and cleared on the next foreground entry.
	 */
	boolean newSession = false;
	
	/**
	 * ++++++++++++++++++++++++ Class Life-Cycle +++++++++++++++++++++++++++++++
	 **/
	public MASAppStateHelper(MASClient client) {
		mClient = client;
	}
	
	/**
	 * Only the intent extra name read for the flag changes; the event parameter is still named
	 * FROM_NOTIFICATION.
	 */
	public MASAppStateHelper(MASClient client, String notificationKey) {
		mClient = client;
		mNotKey = notificationKey;
	}

	/**
	 * ++++++++++++++++++++++++ Body Methods +++++++++++++++++++++++++++++++
	 **/

	@Override
	public void appEnterBackground() {
		// Before exiting, make sure the sections don't keep counting time
		Iterator<Map.Entry<String, IMASEvent>> it = MASClient.MAS().getAllLazyEvents().entrySet().iterator();
		// Every lazy event is paused, playing or not; appEnterForeground resumes only those whose
		// getWasPlaying is true.
		while (it.hasNext()) {
			Map.Entry<String, IMASEvent> pair = it.next();
			IMASEvent event = pair.getValue();
			event.pauseBackground();
		}
		
		if (!mClient.ignoreNextSessionExpiry) {
			// If the app returns within 60000 ms, appEnterForeground removes this callback and the
			// session goes on.
			sessionHandler.postDelayed(sessionEndRunnable, 60000);
		}
	}

	@Override
	public void appEnterForeground(Activity activity) {
		if (sessionHandler == null) {
			sessionHandler = new Handler();
			sessionEndRunnable = new MASFinishSessionRunnable();
		}
		
		// Cancels any session end still pending from the last background entry.
		sessionHandler.removeCallbacks(sessionEndRunnable);
		
		boolean fromNotification = activity.getIntent().getBooleanExtra(mNotKey, false);
		Bundle b = activity.getIntent().getParcelableExtra(NOTIFICATION_BUNDLE_KEY);
		int notSenderId = activity.getIntent().getIntExtra(mNotSenderIdKey, 0);

		if (!mClient.ignoreNextSessionExpiry) {
			// Send an activate event each time the app resumes
			IMASEvent event = MASEvent.newInstance(2, true, new String[] {
				FROM_NOTIFICATION, NOTIFICATION_SENDER_ID
			});

			event.addExtraParameter(FROM_NOTIFICATION, fromNotification ? "1" : "0");

			if (b != null) {
				// The sender id is added whenever the bundle exists, even if the flag is false; it
				// defaults to 0 when the extra is missing.
				event.addExtraParameter(NOTIFICATION_SENDER_ID, notSenderId);
			}

			mClient.sendEvent(event);
		}
		else {
			// One background/foreground cycle is skipped: no session end was scheduled, no
			// activate event is sent, and the flag is reset so later cycles count again.
			mClient.ignoreNextSessionExpiry = false;
		}
		
		// Resume the lazy events that were running before going to background
		Iterator<Map.Entry<String, IMASEvent>> it = MASClient.MAS().getAllLazyEvents().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, IMASEvent> pair = it.next();
			IMASEvent event = pair.getValue();
			if (event.getWasPlaying()) {
				event.resumeBackground();
			}
		}

		if (newSession) {
			newSession = false;
		}

		// Create the deactivate event only if none is pending
		if (!mClient.hasEventLazy(MAS_DEACTIVATE_UNIQUE)) {
			// The fixed key lets hasEventLazy block a second deactivate event while one is still
			// stored.
			createDeactivateEvent(fromNotification);
		}
	}
	
	@Override
	public void onActivityStarted(Activity activity) {
		boolean fromNotification = activity.getIntent().getBooleanExtra(mNotKey, false);

		if (fromNotification) {
			final Bundle b = activity.getIntent().getParcelableExtra(NOTIFICATION_BUNDLE_KEY);
			// Removing the extras stops a later start of the same intent from handling the
			// notification again.
			activity.getIntent().removeExtra(NOTIFICATION_BUNDLE_KEY);
			activity.getIntent().removeExtra(mNotKey);
			
			// The payload is parsed and any network call is made off the calling thread; any
			// failure, including a missing bundle, is caught and printed at the end.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject obj = new JSONObject(b.getString("p"));
						final MASNotification n;

						// When "f" is 1, "n" is appended to notificationParametersUrl (n = 42
						// gives that URL plus "42"), and the response body is stored under "v" and
						// written back into "p".
						if (obj.has("f") && obj.getInt("f") == 1) {
							HttpClient client = createHttpClient();
							try {
								HttpResponse response = makeGetCall(client,
									mClient.notificationParametersUrl + obj.getInt("n"));

								if (!isOKResponse(response.getStatusLine())) {
									// A status outside the 2xx range ends the thread, so no
									// notification is created or shown.
									return;
								}

								obj.put("v", Utils.getResponseBody(response.getEntity().getContent()));
								b.putString("p", obj.toString());
							}
							finally {
								// Runs on success, on early return and on exceptions.
								client.getConnectionManager().shutdown();
							}

							n = MASNotification.createNewNotification(b);
						}
						else {
							n = MASNotification.createNewNotification(b);
						}

						final MASNotification notification = n;

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// getMethod finds only a public
									// handleMASNotification(MASNotification,
									// MASNotificationHandleListener). If there is none, or the
									// listener reports false, the notification's default action
									// runs.
									Method method = activity.getClass().getMethod("handleMASNotification",
										MASNotification.class, MASNotificationHandleListener.class);
									method.invoke(activity, notification, new MASNotificationHandleListener() {

										@Override
										public void onNotificationHandled(boolean handled) {
											if (!handled) {
												notification.performDefaultAction(activity);
											}

										}
									});
								}
								catch (NoSuchMethodException e) {
									notification.performDefaultAction(activity);
								}
								catch (InvocationTargetException e) {
									e.printStackTrace();
								}
								catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						});
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private void createDeactivateEvent(boolean fromNotification) {
		IMASEvent event = MASEvent.newInstance(3, true, new String[] {
			"timespan", "fromNot"
		});

		event.start();
		event.addExtraParameter("fromNot", fromNotification ? "1" : "0");

		mClient.pushEventLazy(MAS_DEACTIVATE_UNIQUE, event);
	}

	private HttpClient createHttpClient() {
		AndroidHttpClient client = AndroidHttpClient.newInstance("");
		HttpParams httpParameters = client.getParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);

		return client;
	}

	private HttpResponse makeGetCall(HttpClient client, String url) throws IOException {
		HttpRequestBase request = new HttpGet(url);

		return client.execute(request);
	}

	private boolean isOKResponse(StatusLine statusLine) {
		// Accepts 200 to 299 inclusive: 204 passes, while 199 and 300 fail.
		return 199 < statusLine.getStatusCode() && statusLine.getStatusCode() < 300;
	}

	/**
	 * ++++++++++++++++++++++++ Inner Classes +++++++++++++++++++++++++++++++
	 **/
	private class MASFinishSessionRunnable implements Runnable {

		@Override
		public void run() {
			HashMap<String, IMASEvent> temp = new HashMap<String, IMASEvent>();
			// First, we clone the sections that should continue calculating their time
			Iterator<Map.Entry<String, IMASEvent>> it = MASClient.MAS().getAllLazyEvents().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, IMASEvent> pair = it.next();
				IMASEvent event = pair.getValue();
				// Copies are taken before the flush so that playing events can be put back under
				// their old keys afterwards.
				IMASEvent copy = event.copy();
				if (event.getWasPlaying()) {
					temp.put(pair.getKey(), copy);
				}
			}

			MASClientHelper.sendAllLazyEvents();

			// Now, the sections that were running are passed back to the lazy events storage
			MASClient.MAS().setLazyEvents(temp);

			// Remove from the groups the event keys that are no longer stored as lazy events
			Iterator<Map.Entry<String, ArrayList<String>>> it1 = MASClient.MAS().getGroupStorage().entrySet().iterator();

			while (it1.hasNext()) {
				Map.Entry<String, ArrayList<String>> pair = it1.next();
				String group = pair.getKey();
				ArrayList<String> eventKeys = pair.getValue();
				Iterator<String> it2 = eventKeys.iterator();

				while (it2.hasNext()) {
					String eventKey = it2.next();
					// Empty keys are kept; the iterator's remove avoids a
					// ConcurrentModificationException.
					if (!eventKey.isEmpty() && !temp.containsKey(eventKey)) {
						it2.remove();
					}
				}

				// A group left with no keys is dropped from group storage.
				if (eventKeys.size() == 0) {
					it1.remove();
				}
			}
			
			newSession = true;
		}
	}
}
