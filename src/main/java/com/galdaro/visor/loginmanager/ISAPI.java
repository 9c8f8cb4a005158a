package com.galdaro.visor.loginmanager;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Registro del dispositivo en ISAPI (servicio "registrar_iphone").
 */
public class ISAPI {

	/**
	 * Añade a la url de registro los datos del dispositivo: device (ANDROID_ID), devicetype y
	 * platform (1, Android). Da null sin url.
	 */
	public static String addParameters(Context context, String url) {
		if (url == null) {
			return null;
		}
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return url + (url.contains("?") ? '&' : '?') + "device=" + deviceId + "&devicetype=" + Build.MODEL + "&platform=1";
	}
}
