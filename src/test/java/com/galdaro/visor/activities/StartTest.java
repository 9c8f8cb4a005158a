package com.galdaro.visor.activities;

import static com.galdaro.visor.TestViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.utils.ImageLoaderWrapper;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: the splash, then the kiosk list; a deep link to one kiosk; the content
 * server down.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The online tests call this first, on the default port; the offline test points the kiosk URL
	 * at a closed port instead.
	 */
	private static void startServer() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	/**
	 * Runs the main looper until the app has started an activity of that class (15 s at most).
	 * @return the activities started until then, and with it
	 */
	private static List<Intent> awaitStarted(Class<? extends Activity> cls) throws Exception {
		// Collects every intent the app starts, in order, so a caller can check what was started
		// alongside the target.
		List<Intent> started = new ArrayList<Intent>();
		// The deadline is wall-clock, not looper time: the splash may wait on real background
		// threads, so the loop alternates idling the looper with sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity removes the intent it returns from the app's queue, so each
			// started intent is seen once.
			Intent next = shadowOf(VisorApp.getInstance()).getNextStartedActivity();
			if (next != null) {
				started.add(next);
				if (next.getComponent().getClassName().equals(cls.getName())) {
					// Drains the queue after the match, so intents started in the same pass are
					// returned too, for example the kiosk list under a publication.
					for (Intent more; (more = shadowOf(VisorApp.getInstance()).getNextStartedActivity()) != null; ) {
						started.add(more);
					}
					return started;
				}
			} else {
				// Sleeps only when nothing was started, giving background work time to post to the
				// looper before the next idle.
				Thread.sleep(20);
			}
		}
		// On timeout the message lists what did start, for example only the kiosk list when the
		// publication screen never came.
		throw new AssertionError("not started: " + cls.getSimpleName() + ", started: " + started);
	}

	private static <T extends Activity> T show(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible; the layout below
		// is still needed for views that read child positions.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// A fixed 480x800 layout makes the ViewPager create its pages, which getChildAt(0) reads
		// later.
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		// Runs work posted during layout before the caller reads the views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Returns 0 while the drawable is missing or is not a BitmapDrawable, so the wait loop
	 * compares against 96 with no null checks.
	 */
	private static int coverWidth(ImageView cover) {
		return cover.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void splashLeadsToTheKioskListWithBothKiosks() throws Exception {
		startServer();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// get(0) is the first intent started, so the kiosk list must be the splash's first
		// destination.
		Intent next = awaitStarted(MultiCabeceraActivity.class).get(0);
		assertEquals(MultiCabeceraActivity.class.getName(), next.getComponent().getClassName());

		MultiCabeceraActivity kiosks = show(MultiCabeceraActivity.class, next);
		Fragment fragment = kiosks.getSupportFragmentManager().findFragmentByTag("KioskFragment");
		ListView list = (ListView) fragment.getView();
		// Both kiosk titles sit in one row: the list has a single item whose view holds both
		// texts.
		assertEquals(1, list.getAdapter().getCount());
		List<String> row = texts(list.getAdapter().getView(0, null, list), new ArrayList<String>());
		assertTrue(row.toString(), row.contains("Diario Galdaro"));
		assertTrue(row.toString(), row.contains("Revista Galdaro"));
	}

	@Test
	public void deepLinkToAKioskShowsItsPublicationsWithCoversAndEditions() throws Exception {
		startServer();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("visor://kiosk/1"));
		Robolectric.buildActivity(SplashActivity.class, link).setup();
		List<Intent> started = awaitStarted(CabeceraActivity.class);
		// la lista de quioscos queda debajo de la publicacion
		assertEquals(2, started.size());
		Intent publication = null;
		// Keeps the publication intent and requires every other intent to be the kiosk list; their
		// order is not checked.
		for (Intent intent : started) {
			if (intent.getComponent().getClassName().equals(CabeceraActivity.class.getName())) {
				publication = intent;
			} else {
				assertEquals(MultiCabeceraActivity.class.getName(), intent.getComponent().getClassName());
			}
		}

		CabeceraActivity cabecera = show(CabeceraActivity.class, publication);
		View single = cabecera.getSupportFragmentManager().findFragmentByTag("SingleViewFragment").getView();
		ViewPager pager = (ViewPager) single.findViewById(R.id.single_view_pager);
		// The linked kiosk must show two publications in the pager and two editions in the list.
		assertEquals(2, pager.getAdapter().getCount());
		ListView editions = (ListView) single.findViewById(R.id.editions_list_view);
		assertEquals(2, editions.getAdapter().getCount());

		View page = pager.getChildAt(0);
		assertTrue(texts(page, new ArrayList<String>()).toString().contains("Diario Galdaro"));
		ImageView cover = (ImageView) page.findViewById(R.id.single_cover);
		// The cover loads asynchronously: polls for up to 10 s, idling the looper so the loader's
		// result is delivered.
		long end = System.currentTimeMillis() + 10000;
		// la portada de la muestra es de 96x128; el marcador mientras carga, de 8x8
		while (coverWidth(cover) != 96 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(96, coverWidth(cover));
	}

	@Test
	public void deepLinkWithAPublicationIdThatIsNotANumberOpensTheKiosk() throws Exception {
		startServer();
		// Same kiosk as before, but with a trailing segment that is not a number.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("visor://kiosk/1/hoy"));
		Robolectric.buildActivity(SplashActivity.class, link).setup();
		// Unlike the previous test, the number of started intents is not checked here.
		for (Intent intent : awaitStarted(CabeceraActivity.class)) {
			if (intent.getComponent().getClassName().equals(CabeceraActivity.class.getName())) {
				// The extra is present but set to 0; the default of -1 would mean it was never
				// put.
				assertEquals(0, intent.getIntExtra("idPub", -1));
				CabeceraActivity cabecera = show(CabeceraActivity.class, intent);
				assertNotNull(cabecera.getSupportFragmentManager().findFragmentByTag("SingleViewFragment"));
			}
		}
	}

	@Test
	public void withTheServerDownItLandsOnTheKioskListWithTheNoConnectionMessage() throws Exception {
		// nada escucha en el puerto 1 (el servidor de muestra lo pueden compartir otros procesos)
		String kioskUrl = AppConfig.getInstance().getQuioscoUrl();
		// AppConfig.getInstance() is shared across tests, so the URL is put back in finally;
		// otherwise later tests would fetch from the closed port.
		AppConfig.getInstance().setQuioscoURL("http://127.0.0.1:1/quioscos.xml");
		try {
			ConnectivityManager cm = (ConnectivityManager) VisorApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network, so the app finds itself offline rather than only failing to
			// connect.
			shadowOf(cm).setActiveNetworkInfo(null);
			Robolectric.buildActivity(SplashActivity.class).setup();
			Intent next = awaitStarted(MultiCabeceraActivity.class).get(0);
			// The splash passes the offline state to the kiosk list through this extra.
			assertTrue(next.getBooleanExtra("noInternetConnection", false));

			MultiCabeceraActivity kiosks = show(MultiCabeceraActivity.class, next);
			// Checks both the application-wide flag and that the message text appears somewhere in
			// the window's views.
			assertTrue(VisorApp.getInstance().isShowingNoConnectionMessage());
			List<String> screen = texts(kiosks.getWindow().getDecorView(), new ArrayList<String>());
			assertTrue(screen.toString(), screen.contains(kiosks.getString(R.string.text_disconnected_info)));
		} finally {
			AppConfig.getInstance().setQuioscoURL(kioskUrl);
		}
	}

	/** The image loader is one per process: it must not keep the cache folder of an ended test. */
	@After
	public void tearDown() {
		ImageLoaderWrapper.destroy();
	}
}
