package com.galdaro.visor.ads;

import android.app.Activity;

import com.galdaro.visor.utils.LogUtils;

import java.util.Locale;

/**
 * Base for ad-server implementations. create picks one by name, and subclasses keep mIsShowing and
 * mIsLoading current.
 */
public abstract class InterstitialAds {


	public static final String TAG = InterstitialAds.class.getSimpleName();
	protected onInterstitialAdsListener mInterstitialListener;
	
	public interface onInterstitialAdsListener {
		
		public void onDismissScreen();
		
		public void onError();
	}
	
	/* Servidores de anuncios */
	public static enum AdsServers {
		GOOGLEDFP;
	}
	
	/* Estado del anuncio */
	public boolean mIsShowing = false;
	public boolean mIsLoading = false;

	/**
	 * Devuelve la implementacion de anuncios para un servidor
	 * 
	 * @param activity
	 * @param tipo
	 * 		Tipo de servidor. Debe existir en el enum AdsServers
	 * @param adUnitId de la cuenta del servidor
	 */
	public static InterstitialAds create(Activity activity, String tipo, String adUnitId) {

		InterstitialAds iAds = null;
		final Locale l = Locale.getDefault();
		
		try {
			
			// Case-insensitive match on the enum names using the default locale. A name not in
			// AdsServers goes to the catch and null is returned.
			final AdsServers adsServer = AdsServers.valueOf(tipo.toUpperCase(l));
			
			switch(adsServer) {
			
			case GOOGLEDFP:
				iAds = new GoogleDFP(activity, adUnitId);
				break;
			default:
				break;
			}

		}
		catch(IllegalArgumentException e) {
			LogUtils.info(TAG, "No existe ningun servidor de publicidad asociado a " + tipo);
		}

				
		return iAds;

	}
	
	/**
	 * Carga los anuncios para el servidor que hemos creado.
	 */
	public abstract void loadRequest();

	/**
	 * @return Si se esta mostrando o no el anuncio.
	 */
	public abstract boolean isShowing();

	/**
	 * @return Si se esta cargando o no el anuncio.
	 */
	public abstract boolean isLoading();

	/**
	 * Only one listener is kept, and each call replaces the previous one.
	 */
	public void addInterstitialAdsListener(onInterstitialAdsListener listener) {
		this.mInterstitialListener = listener;

	}	

}
