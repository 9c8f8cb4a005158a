/*
 * Drives the tools screen with Robolectric. A kiosk URL typed and saved replaces the configured
 * one and survives a fresh load of the configuration through restoreLastKioskURL. It also shows in
 * the info dialog, and restore drops it and clears the stored preference. The test changes
 * AppConfig's shared instance, so its steps must run in this order.
 */
package com.galdaro.visor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.galdaro.R;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tools screen: a kiosk URL saved there is applied on every start until the configured one is
 * restored; the info dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HerramientasActivityTest {

	private static final String OTHER = "http://127.0.0.1:8765/otros/quioscos.xml";

	@Test
	public void savedKioskUrlIsAppliedAtStartUntilTheConfiguredOneIsRestored() {
		// Kept to check both the field's initial text and the value that restore brings back.
		String configured = AppConfig.getInstance().getQuioscoUrl();
		HerramientasActivity tools = Robolectric.buildActivity(HerramientasActivity.class).setup().get();
		EditText url = (EditText) tools.findViewById(R.id.herramientas_kiosk_url);
		assertEquals(configured, url.getText().toString());
		url.setText(OTHER);
		tools.findViewById(R.id.herramientas_save).performClick();
		// Saving starts the splash screen and changes the active kiosk URL at once.
		assertEquals(SplashActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
		assertEquals(OTHER, AppConfig.getInstance().getQuioscoUrl());

		// next start: the config is read again from the app, then the splash applies the saved URL
		AppConfig.getInstance().loadPayloadInLevel(ResourceResolver.Level.APPLICATION_RESOURCE);
		HerramientasActivity.restoreLastKioskURL(tools);
		assertEquals(OTHER, AppConfig.getInstance().getQuioscoUrl());

		tools = Robolectric.buildActivity(HerramientasActivity.class).setup().get();
		tools.findViewById(R.id.herramientas_info).performClick();
		// Runs any pending main-looper work before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertTrue(shadowOf(info).getMessage().toString().contains("Quiosco: " + OTHER));

		tools.findViewById(R.id.herramientas_restore).performClick();
		assertEquals(configured, AppConfig.getInstance().getQuioscoUrl());
		// Restore also removes the saved URL, so a later start keeps the configured one.
		assertNull(PreferenceManager.getDefaultSharedPreferences(tools).getString(HerramientasActivity.PREF_LAST_KIOSK_URL, null));
	}
}
