package com.galdaro.visor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galdaro.visor.flowmanager.AppConfig;

import java.util.HashMap;

/**
 * Gates interstitials with two stored preferences: an enable flag and the time of the last disable
 * or load attempt.
 */
public class InstertitialWrapper {
	
	/* Timestamp que sirve para comprobar cuando se saco el ultimo anuncio. */
	private static final String NEED_INTERSTITIAL_AD_REALOAD_TIME =  "interstitialReloadTime";
	
	/* Se pone a true cuando se han cargado anuncios. */
	private static final String NEED_INTERSTITIAL_AD_REALOAD = "interstitialReload";
	
	/* Tiempo que tarda en refrescar los anuncios cada 1 hora */
	private static final long REFRESH_TIME = 60000 * 60;
	
	/**
	 * Deshabilita los interstitial ads.
	 * @param context
	 */
	public static void disableInterstitialAds(Context context) {
		
		final SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
		// Also stamps the time, so a later enable still waits a full hour from this moment.
		spref.edit().putBoolean(NEED_INTERSTITIAL_AD_REALOAD, false).putLong(NEED_INTERSTITIAL_AD_REALOAD_TIME, System.currentTimeMillis()).commit();		
	}
	
	/**
	 * Habilita los interstitial ads.
	 * @param context
	 */
	public static void enableInterstitialAds(Context context) {
		
		final SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
		// Leaves the timestamp as it is, so the hour counts from the last disable or load.
		spref.edit().putBoolean(NEED_INTERSTITIAL_AD_REALOAD, true).commit();		
	}
	
	/**
	 * Carga y muestra los interstitial ads. En caso de que estos ya hayan sido cargados o que se
	 * haya decidido deshabilitarlo, entonces no se hace nada.
	 * @param act
	 */
	public static void loadInterstitialAds(Activity act) {
		
	    HashMap<String, String> adServer = AppConfig.getInstance().getAdServer();

		if(adServer != null) {

			SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(act);
			// Defaults to 0 when never stored, so the first enabled call passes the hour check.
			final long lastTimeAdsShowed = spref.getLong(NEED_INTERSTITIAL_AD_REALOAD_TIME, 0);
			
			/*Reseteo el timestamp para poder utilizar la misma preferencia de Boolean*/
			if(spref.getBoolean(NEED_INTERSTITIAL_AD_REALOAD, false) &&
			   (lastTimeAdsShowed + REFRESH_TIME) < System.currentTimeMillis()) {
				
				// Flag and time are written before the ad is built, so even an unknown server or
				// failed load needs another enable and another hour.
				spref.edit().putBoolean(NEED_INTERSTITIAL_AD_REALOAD, false)
				.putLong(NEED_INTERSTITIAL_AD_REALOAD_TIME, System.currentTimeMillis()).commit();
					
				final String serverName = adServer.get("adname");
				final String idServer = adServer.get("idserver");
				
				if(serverName != null && idServer != null) {
					final InterstitialAds ad = InterstitialAds.create(act, serverName, idServer);
					
					if(ad != null) {
						ad.loadRequest();		
					}
				}
			}
		}
		
	}

}
