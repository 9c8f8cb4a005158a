/*
 * Tools screen whose buttons are all wired in onCreate. Save stores the trimmed URL in the default
 * preferences, applies it to AppConfig and resets the app. Restore removes that preference,
 * reloads the configuration at application level and resets. Info opens a dialog with version,
 * layout, screen and kiosk URL. restoreLastKioskURL reads the same preference key, so what save
 * writes is what it reapplies.
 */
package com.galdaro.visor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.AppUtils;

/**
 * Pantalla de herramientas: cambiar la URL del quiosco (se guarda y se vuelve a aplicar en cada
 * arranque), volver a la de la configuracion, y ver la informacion del dispositivo y del layout
 * con que arranco la app.
 */
public class HerramientasActivity extends MetricFragmentActivity {

	/**
	 * Default SharedPreferences key of the kiosk URL chosen on this screen.
	 */
	public static final String PREF_LAST_KIOSK_URL = "lastKioskURL";

	/**
	 * Kept as a field so the save listener can read the text when clicked.
	 */
	private EditText mKioskUrl;

	/**
	 * Re-applies the kiosk URL saved under PREF_LAST_KIOSK_URL, if any, over the configured one.
	 */
	public static void restoreLastKioskURL(Activity activity) {
		String url = PreferenceManager.getDefaultSharedPreferences(activity).getString(PREF_LAST_KIOSK_URL, null);
		// isEmpty treats null and "" alike, so with nothing saved the configured URL stays.
		if (!TextUtils.isEmpty(url)) {
			AppConfig.getInstance().setQuioscoURL(url);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_herramientas);
		getSupportActionBar().setTitle(ResourceResolver.getTextByLevel("text_tools_title"));

		((TextView) findViewById(R.id.herramientas_kiosk_url_label))
				.setText(ResourceResolver.getTextByLevel("text_tools_kiosk_url"));
		mKioskUrl = (EditText) findViewById(R.id.herramientas_kiosk_url);
		// Starts from the URL currently in AppConfig, so saving unchanged text still writes it to
		// preferences.
		mKioskUrl.setText(AppConfig.getInstance().getQuioscoUrl());

		Button save = (Button) findViewById(R.id.herramientas_save);
		save.setText(ResourceResolver.getTextByLevel("text_tools_save"));
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = mKioskUrl.getText().toString().trim();
				// Empty or whitespace-only input is ignored: nothing is written and there is no
				// reset.
				if (!TextUtils.isEmpty(url)) {
					// commit writes synchronously, so the value is stored before the reset below.
					PreferenceManager.getDefaultSharedPreferences(HerramientasActivity.this).edit()
							.putString(PREF_LAST_KIOSK_URL, url).commit();
					AppConfig.getInstance().setQuioscoURL(url);
					VisorApp.getInstance().resetApp(HerramientasActivity.this, true);
				}
			}
		});

		Button restore = (Button) findViewById(R.id.herramientas_restore);
		restore.setText(ResourceResolver.getTextByLevel("text_tools_restore"));
		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the preference first leaves nothing for restoreLastKioskURL to reapply
				// afterwards.
				PreferenceManager.getDefaultSharedPreferences(HerramientasActivity.this).edit()
						.remove(PREF_LAST_KIOSK_URL).commit();
				// vuelve a leer la URL del IPVconfig.plist de la app
				AppConfig.getInstance().loadPayloadInLevel(ResourceResolver.Level.APPLICATION_RESOURCE);
				VisorApp.getInstance().resetApp(HerramientasActivity.this, true);
			}
		});

		Button info = (Button) findViewById(R.id.herramientas_info);
		info.setText(ResourceResolver.getTextByLevel("text_tools_info"));
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment manager shows the dialog under the tag "info".
				new ShowInfoDialogFragment().show(getSupportFragmentManager(), "info");
			}
		});
	}

	/**
	 * Public and static so the framework can re-create the fragment through its no-argument
	 * constructor.
	 */
	public static class ShowInfoDialogFragment extends DialogFragment {

		/**
		 * The screen size bucket whose layouts the app uses: small, normal, large or xlarge.
		 */
		public static String getLayout(Context context) {
			// The mask keeps only the size bits of screenLayout. SIZE_NORMAL and SIZE_UNDEFINED
			// both fall to the default and give "normal".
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

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Built each time the dialog is created, so it shows the kiosk URL as it is now.
			String info = "Version: " + AppUtils.getAppVersion(getActivity())
					+ "\nLayout: " + getLayout(getActivity())
					+ "\nScreen: " + dm.widthPixels + "x" + dm.heightPixels + " px, " + dm.densityDpi + " dpi"
					+ "\nQuiosco: " + AppConfig.getInstance().getQuioscoUrl();
			// A null listener on OK only dismisses the dialog.
			return new AlertDialog.Builder(getActivity()).setTitle(ResourceResolver.getTextByLevel("text_tools_info"))
					.setMessage(info).setPositiveButton(android.R.string.ok, null).create();
		}
	}
}
