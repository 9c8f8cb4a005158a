package com.galdaro.visor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galdaro.visor.activities.MultiCabeceraActivity;
import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.utils.ImageLoaderWrapper;

import com.nostra13.universalimageloader.core.ImageLoader;

import contentserver.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Interstitial with the sample's adserver (global payload): the stand-in never fills, the splash
 * goes on to the kiosk list, and the next interstitial is asked for only after the app went to the
 * background. Each request stamps "interstitialReloadTime" (InstertitialWrapper.disableInterstitialAds).
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

	/** Runs the main looper until the app starts an activity (15 s at most). */
	private static Intent awaitStarted() throws InterruptedException {
		Intent next = null;
		for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(VisorApp.getInstance()).getNextStartedActivity();
			Thread.sleep(20);
		}
		return next;
	}

	@Test
	public void splashGoesOnAfterTheAdErrorAndTheAdIsAskedAgainOnlyAfterTheBackground() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = awaitStarted();
		assertEquals(MultiCabeceraActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("GoogleDFP", AppConfig.getInstance().getAdServer().get("adname"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VisorApp.getInstance());
		long asked = prefs.getLong("interstitialReloadTime", 0);
		assertTrue("the splash asked for an interstitial", asked > 0);

		// pasar de una pantalla a otra (menos de un segundo en pausa) no pide otro
		ActivityController<MultiCabeceraActivity> kiosks = Robolectric.buildActivity(MultiCabeceraActivity.class, next).setup();
		kiosks.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		kiosks.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asked, prefs.getLong("interstitialReloadTime", 0));

		kiosks.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(prefs.getBoolean("interstitialReload", false));

		kiosks.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("interstitialReload", true));
		assertTrue(prefs.getLong("interstitialReloadTime", 0) > asked);
	}

	/**
	 * An adserver the app cannot use (unknown server, or no idserver) must not hold the splash:
	 * offline, the global payload left in recursos/ gives the config.
	 */
	@Test
	public void aBadAdServerDoesNotBlockTheSplash() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) VisorApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		File recursos = new File(VisorApp.getInstance().getPackageManager()
				.getPackageInfo(VisorApp.getInstance().getPackageName(), 0).applicationInfo.dataDir, "recursos");
		recursos.mkdirs();
		for (String adserver : new String[] {"<key>adname</key><string>nosuchserver</string><key>idserver</key><string>x</string>",
				"<key>adname</key><string>GoogleDFP</string>"}) {
			Files.write(new File(recursos, "IPVconfig.plist").toPath(), ("<plist version=\"1.0\"><dict><key>options</key><dict>"
					+ "<key>adserver</key><dict>" + adserver + "</dict></dict></dict></plist>").getBytes(StandardCharsets.UTF_8));
			Robolectric.buildActivity(SplashActivity.class).setup();
			assertEquals(adserver, MultiCabeceraActivity.class.getName(), awaitStarted().getComponent().getClassName());
			assertTrue(adserver.contains(AppConfig.getInstance().getAdServer().get("adname")));
		}
	}

	/** The image loader is one per process: it must not keep the cache folder of an ended test. */
	@After
	public void tearDown() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoaderWrapper.destroy();
		}
	}
}
