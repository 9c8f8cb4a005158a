/*
 * Stand-in for GCMRegistrar of the GCM client library (com.google.android.gcm), which no registry
 * serves. No Google server is reached: every device counts as supported, the registration id is
 * kept in the app's shared preferences, and register() issues a local id and hands it, as a
 * REGISTRATION intent, to every service of the manifest that extends GCMBaseIntentService. Push
 * messages reach those services as RECEIVE intents (see GCMBaseIntentService).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_ERROR = "error";

	private static final String PREFS_NAME = "gcm_registrar";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device counts as supported: there is no Google Services Framework to look for. */
	public static void checkDevice(Context context) {
	}

	/** Fails when the manifest declares no service that extends GCMBaseIntentService. */
	public static void checkManifest(Context context) {
		if (getServices(context).isEmpty()) {
			throw new IllegalStateException("No GCMBaseIntentService declared in the manifest of "
					+ context.getPackageName());
		}
	}

	/** The stored registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
	}

	/** Issues a local registration id and hands it to the app's GCM services. */
	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString();
		for (String service : getServices(context)) {
			Intent intent = new Intent(ACTION_REGISTRATION);
			intent.setClassName(context.getPackageName(), service);
			intent.putExtra(EXTRA_REGISTRATION_ID, regId);
			context.startService(intent);
		}
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, regId).apply();
	}

	private static List<String> getServices(Context context) {
		List<String> result = new ArrayList<String>();
		try {
			ServiceInfo[] services = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			if (services != null) {
				for (ServiceInfo info : services) {
					try {
						if (GCMBaseIntentService.class.isAssignableFrom(
								Class.forName(info.name, false, context.getClassLoader()))) {
							result.add(info.name);
						}
					} catch (ClassNotFoundException e) {
						// a service of the manifest that is not built: not a GCM one
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
