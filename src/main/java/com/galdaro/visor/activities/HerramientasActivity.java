package com.galdaro.visor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.galdaro.visor.flowmanager.AppConfig;

/**
 * Pantalla de herramientas. Hasta ahora: la URL del quiosco guardada se vuelve a aplicar al
 * arrancar, y la informacion del layout con que arranco la app.
 */
public class HerramientasActivity extends MetricFragmentActivity {

	/**
	 * Default SharedPreferences key of the kiosk URL chosen on this screen.
	 */
	public static final String PREF_LAST_KIOSK_URL = "lastKioskURL";

	/**
	 * Re-applies the kiosk URL saved under PREF_LAST_KIOSK_URL, if any, over the configured one.
	 */
	public static void restoreLastKioskURL(Activity activity) {
		String url = PreferenceManager.getDefaultSharedPreferences(activity).getString(PREF_LAST_KIOSK_URL, null);
		if (!TextUtils.isEmpty(url)) {
			AppConfig.getInstance().setQuioscoURL(url);
		}
	}

	public static class ShowInfoDialogFragment extends DialogFragment {

		/**
		 * The screen size bucket whose layouts the app uses: small, normal, large or xlarge.
		 */
		public static String getLayout(Context context) {
			switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					return "small";
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					return "large";
				case Configuration.SCREENLAYOUT_SIZE_XLARGE:
					return "xlarge";
				default:
					return "normal";
			}
		}
	}
}
