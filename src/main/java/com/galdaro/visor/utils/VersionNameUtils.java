package com.galdaro.visor.utils;

import android.text.TextUtils;

import com.galdaro.visor.application.VisorApp;

public class VersionNameUtils {
	public final static String LOG_TAG = VersionNameUtils.class.getSimpleName();
		
	/**
	 * Returns -1 when versionName is newer than the installed app version, 1 when older, and 0
	 * when equal or when the app version can't be read. Non-numeric parts throw
	 * NumberFormatException.
	 */
	public static int compareTo(String versionName) {
		int res = 0;
		String[] vrNameSplited = versionName.split("\\.");
		String appVersion = AppUtils.getAppVersion(VisorApp.getInstance());
		
		if (TextUtils.isEmpty(appVersion)) {
			res = 0;
			LogUtils.wtf(LOG_TAG, "No se encontro el appversion");
		} else {
			String[] vrNameMfSplited = appVersion.split("\\.");
			// At least one part is compared. Example: "1.2.3" against app "1.2.4" gives limit 3,
			// so parts 0 and 1 are equal, then the last parts 3 and 4 are compared and the
			// result is 1.
			for (int i = 0, limit = Math.max(1, Math.min(vrNameMfSplited.length, vrNameSplited.length)) ; res == 0 && i < limit; i++) {
				int numMainfest = Integer.parseInt(vrNameMfSplited[i]);
				int numXml = Integer.parseInt(vrNameSplited[i]);
				
				if (numXml > numMainfest) {
					res = -1;
					i = limit -1;
				} else if (numXml < numMainfest) {
					res = 1;
					i = limit -1;
				}
			}
			
			//Si aleatoriamente las versiones son identicas
			if (res == 0) {
				if ((vrNameSplited.length) > (vrNameMfSplited.length)) {
					res = -1;
				} else if ((vrNameSplited.length) < (vrNameMfSplited.length)) {
					res = 1;
				} else if ((vrNameSplited.length) == (vrNameMfSplited.length)) {
					int dateMainfest = Integer.parseInt(vrNameMfSplited[vrNameSplited.length -1]);
					int dateXML = Integer.parseInt(vrNameSplited[vrNameSplited.length -1]);
					if (dateXML > dateMainfest) {
						res = -1;
					} else if (dateXML < dateMainfest) {
						res = 1;
					}
				}				
			}
		}
		
		return res;
	}
}
