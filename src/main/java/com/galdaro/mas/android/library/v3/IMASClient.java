/*
 * Declares what callers can do with the MAS client: register for push, set its filter, debugger,
 * exception handler and service target, send events at once or hold them in a lazy store addressed
 * by key or group key, and reach the notification preference screens and settings. The setters
 * that return IMASClient can be chained. MASDebugger.log asks getDebugger on every call, so the
 * debugger set here decides whether event logging happens at all.
 */
package com.galdaro.mas.android.library.v3;

import android.app.Activity;
import android.content.Context;

import com.galdaro.mas.android.library.utils.PMAppStateUtil;
import com.galdaro.mas.android.library.v3.debugger.IMASDebugger;
import com.galdaro.mas.android.library.v3.filter.IMASFilter;
import com.galdaro.mas.android.library.v3.model.IMASEvent;
import com.galdaro.mas.android.library.v3.model.MASVisualConfiguration;
import com.galdaro.mas.android.library.v3.notificationpreference.MASPreferences;
import com.galdaro.mas.android.library.v3.notificationpreference.NotificationsFragment;
import com.galdaro.mas.android.library.v3.notificationpreference.NotificationsFragmentSupport;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Public face of the MAS client (MASClient.MAS()).
 */
public interface IMASClient {

	/**
	 * Callback the client is given through setExceptionHandler.
	 */
	interface IExceptionHandler {
		void onExceptionRaised(Exception e);
	}

	IMASClient registerForPushNotifications(Context ctx, String senderId, int iconResId, Class<? extends Activity> intentClass);

	String getMASClientToken();

	IMASFilter getFilter();

	void setFilter(IMASFilter filter);

	void removeFilter();

	/**
	 * Only a MASDebugger returned here makes MASDebugger.log write anything. Null or any other
	 * IMASDebugger implementation turns logging off.
	 */
	IMASDebugger getDebugger();

	void setDebugger(IMASDebugger debugger);

	void setExceptionHandler(IExceptionHandler handler);

	IMASClient setPushToken(String pushToken);

	IMASClient setSandbox(boolean isSandbox);

	IMASClient setServiceUrl(String serviceUrl);

	/**
	 * Whether an event is sent depends on the filter's rules for its event id, each of which must
	 * accept it.
	 */
	void sendEvent(IMASEvent ev);

	void sendUniqueEvent(IMASEvent ev);

	boolean hasEventLazy(String key);

	String pushEventLazy(IMASEvent event);

	void pushEventLazy(String key, IMASEvent event);

	IMASEvent popEventLazy(String key);

	IMASEvent getEventLazy(String key);

	void pushEventLazy(String groupKey, String key, IMASEvent event);

	ArrayList<IMASEvent> popGroupEventsLazy(String groupKey);

	ArrayList<IMASEvent> popDifferentGroupEventsLazy(String groupKey);

	ArrayList<IMASEvent> getGroupEventsLazy(String groupKey);

	boolean isNotificationEnabled(boolean isRemoteFirstChecked);

	NotificationsFragment getNotificationFragment();

	MASPreferences getMASPreferences();

	NotificationsFragment getNotificationFragment(int resCategoryLayout);

	NotificationsFragmentSupport getNotificationFragmentSupport();

	NotificationsFragmentSupport getNotificationFragmentSupport(int resCategoryLayout);

	void setMASPreferencesSandobox(Context context, String url, String packageName);

	void setNotificationParametersUrl(String url);

	MASVisualConfiguration getMASVisualConfiguration();

	ArrayList<IMASEvent> getWasPlayingEvents();

	ArrayList<IMASEvent> popAllLazyEvents();

	HashMap<String, IMASEvent> getAllLazyEvents();

	void setLazyEvents(HashMap<String, IMASEvent> lazyStorage);

	HashMap<String, ArrayList<String>> getGroupStorage();

	String getAppSecret();

	/**
	 * Takes a PMAppStateUtil.OnAppStateChangedListener, the same listener type that
	 * PMAppStateUtilSupport keeps.
	 */
	void addOnAppChangedListener(PMAppStateUtil.OnAppStateChangedListener listener);

	void setIgnoreNextSessionExpiry(boolean ignoreNextSessionExpiry);
}
