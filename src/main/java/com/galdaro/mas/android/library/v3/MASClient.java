/*
 * Keeps one process-wide analytics client that queues events onto a single background thread and
 * forwards them to a MASSender, sending the device record again whenever it changes. One of the
 * init overloads must run before MAS() hands out the instance. The Application overloads also hook
 * app lifecycle tracking and optional notification preferences. Each queued send first runs
 * checkUpdateDeviceInfo, so a changed device record reaches the sender ahead of the event, and
 * then applies the optional filter. Events can also be parked in an in-memory keyed store,
 * optionally grouped, and later read, popped and sent by callers such as MASClientHelper.
 */
package com.galdaro.mas.android.library.v3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.google.android.gcm.GCMRegistrar;
import com.galdaro.mas.android.library.utils.PMAppStateUtil;
import com.galdaro.mas.android.library.utils.PMAppStateUtilSupport;
import com.galdaro.mas.android.library.utils.StandardPreferences;
import com.galdaro.visor.utils.ThreadUtils;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.mas.android.library.uuid.PM_UUID;
import com.galdaro.mas.android.library.v3.debugger.IMASDebugger;
import com.galdaro.mas.android.library.v3.debugger.MASDebugger;
import com.galdaro.mas.android.library.v3.filter.IMASFilter;
import com.galdaro.mas.android.library.v3.filter.MASFilter;
import com.galdaro.mas.android.library.v3.gcm.GCMIntentService;
import com.galdaro.mas.android.library.v3.model.IMASEvent;
import com.galdaro.mas.android.library.v3.model.MASDeviceEvent;
import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.mas.android.library.v3.model.MASVisualConfiguration;
import com.galdaro.mas.android.library.v3.notificationpreference.Constant;
import com.galdaro.mas.android.library.v3.notificationpreference.MASPreferences;
import com.galdaro.mas.android.library.v3.notificationpreference.NotificationsFragment;
import com.galdaro.mas.android.library.v3.notificationpreference.NotificationsFragmentSupport;
import com.galdaro.mas.android.library.v3.sender.MASSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MASClient implements IMASClient {

	/**
	 * Live device record. setPushToken and setSandbox change it in place and then ask
	 * checkUpdateDeviceInfo to compare it.
	 */
	private MASDeviceEvent currentDevice;
	/**
	 * Snapshot of the device record as last handed to the sender; null until the first send.
	 */
	private MASDeviceEvent lastSentDevice;
	private MASFilter filter;
	private MASDebugger debugger;

	private static MASClient instance;
	private MASSender sender;
	private PMAppStateUtil appStateController;

	private boolean initialized = false;
	public boolean ignoreNextSessionExpiry = false;

	public MASPreferences getPreferences() {
		return preferences;
	}

	private MASPreferences preferences;
	private MASVisualConfiguration visualConfiguration;
	// Read by MASAppStateHelper for the parameters of a push with "f":1, followed by its id
	String notificationParametersUrl = Constant.MAS_NOTIFICATION_URL;

	/**
	 * Single-threaded, so queued tasks run one at a time in submission order: the startup device
	 * check first, then each event in the order sendEvent was called.
	 */
	private ExecutorService senderThread;

	private IMASClient.IExceptionHandler exceptionHandler;

	/**
	 * Reached only through init. The device record takes the sandbox flag before the first device
	 * check is queued.
	 */
	private MASClient(Context context, String appSecret,
					  boolean sandbox, boolean fakeSend) {

		currentDevice = new MASDeviceEvent(context);
		currentDevice.setSandbox(sandbox);

		sender = new MASSender(context, appSecret, PM_UUID.getID(), fakeSend);
		senderThread = Executors.newSingleThreadExecutor();

		senderThread.execute(new Runnable() {

			@Override
			public void run() {

				// Waits 5000 ms before the first device check. Every event queued meanwhile runs
				// after this task on the same thread.
				ThreadUtils.silentSleep(5000L, 2);
				MASClient.this.checkUpdateDeviceInfo();
			}
		});
	}

	/**
	 * Creates the singleton only on the first call. Later calls ignore their arguments and just
	 * refresh the sender's location from the given context. Because the method is synchronized,
	 * two concurrent first calls cannot both construct a client.
	 */
	public static synchronized IMASClient init(Context context,
											   String appSecret, boolean sandbox,
											   boolean fakeSend) {

		if (instance == null) {

			PM_UUID.init(context);
			StandardPreferences.init(context);
			// PM_UUID is initialised before construction because the constructor reads
			// PM_UUID.getID().
			instance = new MASClient(context, appSecret, sandbox, fakeSend);
			instance.initialized = true;
			instance.appSecret = appSecret;
		}
		else {

			instance.getSender().getLocationReceiver().refreshLocation(context);
		}

		return instance;
	}

	/**
	 * Builds the client through the Context overload. On ICE_CREAM_SANDWICH or later it then
	 * registers a PMAppStateUtil for activity and component callbacks, feeding MASAppStateHelper;
	 * older devices use the PMAppStateUtilSupport singleton instead. Lifecycle hooks and
	 * preferences are set up only by the call that creates the instance. If a Context-only init
	 * ran earlier, this overload just refreshes location.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static synchronized IMASClient init(Application application, String appSecret,
											   boolean sandbox,
											   boolean fakeSend, boolean hasPreferences) {

		if (instance == null) {

			MASClient.init(application.getApplicationContext(), appSecret,
					sandbox, fakeSend);

			if (VersionUtils.isIceCreamSandwichOrHigher()) {

				instance.appStateController = new PMAppStateUtil();
				instance.appStateController.addOnAppChangedListener(
						new MASAppStateHelper(instance));
				application.registerActivityLifecycleCallbacks(instance.appStateController);
				application.registerComponentCallbacks(instance.appStateController);
			}
			else {

				PMAppStateUtilSupport.get().setOnAppChangedListener(
						new MASAppStateHelper(instance));

			}

			if (hasPreferences) {

				instance.preferences = MASPreferences.init(application, appSecret);
			}
		}
		else {

			instance.getSender().getLocationReceiver().refreshLocation(application.getApplicationContext());
		}

		return instance;
	}

	/**
	 * Unlike the rest of init, the visual configuration is applied on every call, so a repeated
	 * call replaces the one held by the existing instance.
	 */
	public static synchronized IMASClient init(Application application, String appSecret,
											   boolean sandbox,
											   boolean fakeSend, boolean hasPreferences,
											   MASVisualConfiguration visualConfiguration) {

		MASClient.init(application,appSecret,
				sandbox, fakeSend, hasPreferences);

		instance.setVisualConfiguration(visualConfiguration);

		return instance;
	}

	/**
	 * checkDevice and checkManifest throw when the device or manifest cannot use GCM; the
	 * exception is printed and nothing else happens. Otherwise the icon and target activity go
	 * into static GCMIntentService fields.
	 */
	@Override
	public IMASClient registerForPushNotifications(Context ctx, String senderId,
												   int iconResId, Class<? extends Activity> intentClass) {

		boolean GCMcompatible = false;

		try {
			GCMRegistrar.checkDevice(ctx);
			GCMRegistrar.checkManifest(ctx);
			GCMcompatible = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (GCMcompatible) {
			GCMIntentService.ICON_RES_ID = iconResId;
			GCMIntentService.INTENT_CLASS = intentClass;

			final String regId = GCMRegistrar.getRegistrationId(ctx);

			// An empty registration id starts registration with the sender id and leaves the token
			// empty here. A stored id is pushed into the device record at once. With no sender id
			// and no stored id, setPushToken receives the empty id.
			if (regId.equals("") && senderId != null) {
				GCMRegistrar.register(ctx, senderId);
			} else {
				this.setPushToken(regId);
			}

			// setPushToken also writes Token, so both branches end with Token equal to regId.
			Token = regId;
		}

		return this;
	}

	/**
	 * Static, so it holds one value for the whole process; it is written here and by setPushToken.
	 */
	private static String Token;

	@Override
	public String getMASClientToken()
	{
		return Token;
	}
	/**
	 * Throws IllegalStateException until an init overload has built the instance.
	 */
	public static synchronized IMASClient MAS() {

		if (instance == null || !instance.initialized) {

			throw new IllegalStateException(
					"Se ha de inicializar el singleton con la llamada init");
		}
		return instance;
	}

	@Override
	public IMASFilter getFilter() {

		return filter;
	}

	@Override
	public void setFilter(IMASFilter filter) {

		// The cast accepts only MASFilter; any other IMASFilter fails here with
		// ClassCastException. The filter is read when each queued send runs, so changing it also
		// affects events still waiting in the queue.
		this.filter = (MASFilter) filter;

	}

	@Override
	public void removeFilter() {

		this.filter = null;
	}

	@Override
	public IMASDebugger getDebugger() {

		return debugger;
	}

	@Override
	public void setDebugger(IMASDebugger debugger) {

		this.debugger = (MASDebugger) debugger;
	}

	@Override
	public void setExceptionHandler(IMASClient.IExceptionHandler handler) {

		this.exceptionHandler = handler;
	}

	/**
	 * Without a handler the exception propagates to the caller. With one, the handler receives it
	 * and the calling method carries on past its check.
	 */
	private void throwException(RuntimeException e) {

		if (exceptionHandler == null) {

			throw e;
		}
		else {

			exceptionHandler.onExceptionRaised(e);
		}
	}

	/**
	 * The device check runs on the caller's thread, so a new token can be sent before events
	 * already queued on senderThread.
	 */
	@Override
	public IMASClient setPushToken(String pushToken) {

		Token = pushToken;
		currentDevice.setPushToken(pushToken);
		this.checkUpdateDeviceInfo();
		return this;
	}

	@Override
	public IMASClient setSandbox(boolean isSandbox) {

		currentDevice.setSandbox(isSandbox);
		this.checkUpdateDeviceInfo();
		return this;
	}

	@Override
	public IMASClient setServiceUrl(String serviceUrl) {

		sender.setServiceUrl(serviceUrl);
		return this;
	}

	/**
	 * Synchronized because it runs both on senderThread and on callers of setPushToken and
	 * setSandbox. The time zone is refreshed before comparing, so a zone change alone can make the
	 * record differ and trigger a send.
	 */
	private synchronized void checkUpdateDeviceInfo() {

		currentDevice.updateTimeZone();

		if (currentDevice.equals(lastSentDevice) == false) {
			sender.sendPriorityEvent(currentDevice);
			// Se hacer una copia porque no el bojeto current device dinamiza los valores y al no sobreescribir se quedara
			// el ultimo device creado
			lastSentDevice = currentDevice.copy();

			MASDebugger.log(IMASDebugger.LOG_PHASE.ADDED,currentDevice.getEventId(),currentDevice.toString());
		}
	}

	@Override
	public void sendEvent(final IMASEvent ev) {

		this.sendEvent((MASEvent) ev, false);
	}

	@Override
	public void sendUniqueEvent(IMASEvent ev) {

		this.sendEvent((MASEvent) ev, true);
	}

	/**
	 * Queues the work instead of sending inline, so callers never wait on the sender. An event the
	 * filter rejects is only logged as DISCARDED.
	 */
	private void sendEvent(final MASEvent ev, final boolean isUniqueEvent) {

		senderThread.execute(new Runnable() {

			@Override
			public void run() {

				MASClient.this.checkUpdateDeviceInfo();

				if (MASClient.this.filter != null
						&& !MASClient.this.filter.canSendEvent(ev)) {

					MASDebugger.log(IMASDebugger.LOG_PHASE.DISCARDED,ev.getEventId(),ev.toString());
				}
				else {

					if (isUniqueEvent) {

						MASClient.this.sender.sendUniqueEvent(ev);
					}
					else {

						MASClient.this.sender.send(ev);
					}

					MASDebugger.log(IMASDebugger.LOG_PHASE.ADDED,ev.getEventId(),ev.toString());
				}
			}
		});
	}

	//  ------------------------------------------------------------------------
	//  Event Lazy
	//  ------------------------------------------------------------------------

	private int keyCounter = 0;
	/**
	 * Keys from pushEventLazy(event) are counter values "1", "2" and so on, while caller-chosen
	 * keys may not be all digits, so the two kinds cannot collide.
	 */
	private HashMap<String, IMASEvent> lazyStorage = new HashMap<String, IMASEvent>();
	/**
	 * Maps a group name to the keys pushed under it; the events themselves stay in lazyStorage.
	 */
	private HashMap<String, ArrayList<String>> groupStorage = new HashMap<String, ArrayList<String>>();


	@Override
	public boolean hasEventLazy(String key) {

		return lazyStorage.containsKey(key);
	}

	/**
	 * Pre-increments, so the first generated key is "1". Being synchronized, two callers never get
	 * the same key.
	 */
	@Override
	public synchronized String pushEventLazy(IMASEvent event) {

		String key = String.valueOf(++keyCounter);
		lazyStorage.put(key, event);
		return key;
	}

	@Override
	public synchronized void pushEventLazy(String key, IMASEvent event) {

		if (lazyStorage.containsKey(key)) {

			this.throwException(new IllegalStateException("The key [ "
					+ key + " ] is already in use."));
		}

		// A key such as "12" is rejected with an exception that bypasses the handler;
		// "VISITARTICLE12" passes.
		if (key.matches("[0-9]*")) {

			throw new IllegalArgumentException("The key [ " + key
					+ " ] can't be a number.");
		}

		lazyStorage.put(key, event);
	}

	@Override
	public synchronized IMASEvent popEventLazy(String key) {

		// If an installed handler returns normally, a missing key lets execution reach remove,
		// which returns null. getEventLazy behaves the same way.
		if (!lazyStorage.containsKey(key)) {

			this.throwException(new IllegalStateException("The key [ "
					+ key + " ] does not match with any event. Have you call " +
					"pushEventLazy?"));
		}

		return lazyStorage.remove(key);
	}

	@Override
	public synchronized IMASEvent getEventLazy(String key) {

		if (!lazyStorage.containsKey(key)) {

			this.throwException(new IllegalStateException("The key [ "
					+ key + " ] does not match with any event. Have you call " +
					"pushEventLazy?"));
		}

		return lazyStorage.get(key);
	}

	/**
	 * Records the key in the group's list, creating the list on first use. It then stores the
	 * event through the keyed overload, so the same checks apply.
	 */
	@Override
	public void pushEventLazy(String groupKey,String key, IMASEvent event) {

		ArrayList<String> list = groupStorage.get(groupKey);
		if ( list == null ){
			list = new ArrayList<String>();
			groupStorage.put(groupKey, list);
		}

		list.add(key);

		// Añadimos a lazyStorage el evento
		pushEventLazy(key,event);
	}

	/**
	 * Removes the group and each of its events from lazyStorage and returns them in insertion
	 * order. An unknown group yields an empty list, and a key whose event was already popped on
	 * its own contributes null.
	 */
	@Override
	public ArrayList<IMASEvent> popGroupEventsLazy(String groupKey) {

		ArrayList<IMASEvent> arrayEvent = new ArrayList<IMASEvent>();
		ArrayList<String> list = groupStorage.remove(groupKey);
		if ( list != null ){
			for ( String key: list ){
				if ( key != null ) {
					IMASEvent event = lazyStorage.remove(key);
					arrayEvent.add(event);
				}
			}
		}

		return arrayEvent;
	}

	@Override
	public ArrayList<IMASEvent> popDifferentGroupEventsLazy(String groupKey) {

		ArrayList<IMASEvent> array_different_events = new ArrayList<IMASEvent>();
		ArrayList<String> keys = new ArrayList<String>();
		// Keys are copied first because popGroupEventsLazy removes entries from groupStorage,
		// which would break iteration over the live key set.
		keys.addAll(groupStorage.keySet());
		for (String dicKey: keys){
			// Skips groupKey and the group named "kReadSection". Groups are visited in HashMap
			// order, so the combined order is not defined.
			if ( (!dicKey.equals(groupKey)) && (!dicKey.equals("kReadSection"))){
				array_different_events.addAll(popGroupEventsLazy(dicKey));
			}
		}

		return array_different_events;
	}

	/**
	 * Same lookup as popGroupEventsLazy but leaves both maps unchanged, so callers can pause
	 * events in place.
	 */
	@Override
	public ArrayList<IMASEvent> getGroupEventsLazy(String groupKey) {

		ArrayList<IMASEvent> arrayEvent = new ArrayList<IMASEvent>();
		ArrayList<String> list = groupStorage.get(groupKey);
		if ( list != null ){
			for ( String key: list ){
				if ( key != null ) {
					IMASEvent event = lazyStorage.get(key);
					arrayEvent.add(event);
				}
			}
		}

		return arrayEvent;
	}

	/**
	 * preferences is set only by the Application init with hasPreferences true or by
	 * setMASPreferencesSandobox. Until then, this method and the fragment getters throw
	 * IllegalArgumentException.
	 */
	@Override
	public boolean isNotificationEnabled(boolean isRemoteFirstChecked) {

		if (preferences == null) {

			throw new IllegalArgumentException("MASPreferences no esta inicializado!!");
		}

		return preferences.isNotificationEnabled(isRemoteFirstChecked);
	}

	@Override
	public NotificationsFragment getNotificationFragment() {

		if (preferences == null) {

			throw new IllegalArgumentException("MASPreferences no esta inicializado!!");
		}

		return preferences.newFragmentInstance();
	}

	@Override
	public MASPreferences getMASPreferences(){
        return preferences;
    }

	@Override
	public NotificationsFragment getNotificationFragment(int resCategoryLayout) {

		if (preferences == null) {

			throw new IllegalArgumentException("MASPreferences no esta inicializado!!");
		}

		return preferences.newFragmentInstance(resCategoryLayout);
	}

	@Override
	public NotificationsFragmentSupport getNotificationFragmentSupport() {

		if (preferences == null) {

			throw new IllegalArgumentException("MASPreferences no esta inicializado!!");
		}

		return preferences.newSupportFragmentInstance();
	}

	@Override
	public NotificationsFragmentSupport getNotificationFragmentSupport(int resCategoryLayout) {

		if (preferences == null) {

			throw new IllegalArgumentException("MASPreferences no esta inicializado!!");
		}

		return preferences.newSupportFragmentInstance(resCategoryLayout);
	}

	@Override
	public void setMASPreferencesSandobox(Context context,String url,String packageName) {

		// Replaces any preferences built by init with ones built from an explicit url and package
		// name.
		preferences = MASPreferences.init(context,url,packageName);

	}

	@Override
	public void setNotificationParametersUrl(String url) {

		notificationParametersUrl = url;
	}
	@Override
	public MASVisualConfiguration getMASVisualConfiguration() {

		return visualConfiguration;
	}


	/**
	 * Empties lazyStorage but returns only the events whose getWasPlaying() is true; all others
	 * are dropped. groupStorage is left unchanged.
	 */
	@Override
	public ArrayList<IMASEvent> getWasPlayingEvents() {

		ArrayList<IMASEvent> arrayFinish = new ArrayList<IMASEvent>();
		Iterator<Map.Entry<String, IMASEvent>> iterator = lazyStorage.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry pair = iterator.next();
			IMASEvent event = (IMASEvent) pair.getValue();

			if (event.getWasPlaying() == true){
				arrayFinish.add(event);
			}

			iterator.remove();
		}

		return arrayFinish;
	}

	/**
	 * Returns every parked event in HashMap order and clears lazyStorage; groupStorage is left
	 * unchanged.
	 */
	@Override
	public ArrayList<IMASEvent> popAllLazyEvents() {

		ArrayList<IMASEvent> arrayFinish = new ArrayList<IMASEvent>();
		Iterator<Map.Entry<String, IMASEvent>> iterator = lazyStorage.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry pair = iterator.next();
			IMASEvent event = (IMASEvent) pair.getValue();

			arrayFinish.add(event);
		}

		lazyStorage.clear();
		return arrayFinish;
	}

	/**
	 * Returns the live map, so changes made by the caller act on the client's storage directly.
	 */
	@Override
	public HashMap<String, IMASEvent> getAllLazyEvents() {

		return lazyStorage;
	}

	@Override
	public void setLazyEvents(HashMap<String, IMASEvent> lazyStorage) {

		// Swaps the map reference. keyCounter is not reset, so generated keys keep counting from
		// their last value.
		this.lazyStorage = lazyStorage;
	}

	@Override
	public HashMap<String, ArrayList<String>> getGroupStorage() {

		return groupStorage;
	}

	private void setVisualConfiguration(MASVisualConfiguration configuration) {

		visualConfiguration = configuration;
	}

	private String appSecret;

	@Override
	public String getAppSecret() {

		return this.appSecret;
	}

	/**
	 * appStateController is assigned only by the Application init on ICE_CREAM_SANDWICH or later.
	 */
	@Override
	public void addOnAppChangedListener(PMAppStateUtil.OnAppStateChangedListener listener) {

		this.appStateController.addOnAppChangedListener(listener);
	}

	@Override
	public void setIgnoreNextSessionExpiry(boolean ignoreNextSessionExpiry) {

		this.ignoreNextSessionExpiry = ignoreNextSessionExpiry;
	}

	public MASSender getSender() {

		return sender;
	}
}
