/*
 * Starts the program from SplashActivity against the local ContentServer, reaches the kiosk list
 * and opens the side menu. It then taps tiles and checks what each does: the about texts, settings
 * rows stored in the default preferences, refresh, web links with and without a network or an
 * entitlement, tools, and the downloaded editions list. Tiles are found by type or display text in
 * the menu fragment's ListView. The main looper is idled after each tap so that fragment
 * transactions and posted work finish before the checks.
 */
package com.galdaro.visor.fragments;

import static com.galdaro.visor.TestLooper.idleUntil;
import static com.galdaro.visor.TestViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.galdaro.R;
import com.galdaro.visor.SampleEdition;
import com.galdaro.visor.activities.CabeceraActivity;
import com.galdaro.visor.activities.HerramientasActivity;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.activities.MultiCabeceraActivity;
import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBClasses;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.loginmanager.LoginTestSupport;
import com.galdaro.visor.loginmanager.profiledata.UserPasswordProfile;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.services.AutoDeleteService;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The side menu from the program's start: the tiles of the config's customButtons (and tools),
 * each doing its job.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	/**
	 * Kept so a test can pause and resume the kiosk list after leaving it.
	 */
	private ActivityController<MultiCabeceraActivity> mController;

	@Before
	public void startServer() throws Exception {
		// Started before each test because the program fetches its lists and config from it during
		// the start.
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	/** Runs the main looper until the app starts an activity of that class (15 s at most). */
	private static Intent awaitStarted(Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		// Started activities of other classes are drained and dropped while looking.
		idleUntil(15000, () -> {
			for (Intent next; found[0] == null
					&& (next = shadowOf(VisorApp.getInstance()).getNextStartedActivity()) != null; ) {
				if (next.getComponent().getClassName().equals(cls.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		assertNotNull("not started: " + cls.getSimpleName(), found[0]);
		return found[0];
	}

	/** From the splash to the kiosk list, then the action bar button opens the side menu. */
	private MultiCabeceraActivity startAndOpenMenu() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The kiosk list is built from the intent the splash produced, so it gets the program's
		// extras.
		mController = Robolectric.buildActivity(MultiCabeceraActivity.class, awaitStarted(MultiCabeceraActivity.class))
				.setup();
		MultiCabeceraActivity activity = mController.get();
		shadowOf(activity).clickMenuItem(R.id.ab_content_menu);
		shadowOf(Looper.getMainLooper()).idle();
		// Guards that the menu opened before any tile is tapped.
		assertTrue(activity.isMenuShowing());
		return activity;
	}

	private static ListView tiles(MultiCabeceraActivity activity) {
		// The tiles fragment, found by its tag, has the ListView as its root view.
		return (ListView) activity.getSupportFragmentManager().findFragmentByTag(ContentMenuTilesFragment.TAG).getView();
	}

	private static void select(MultiCabeceraActivity activity, TileMenu.TileType type) {
		ListView list = tiles(activity);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((TileMenu) list.getAdapter().getItem(i)).getType() == type) {
				// Only the first tile of that type is tapped; a later tile of the same type needs
				// its own lookup.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no tile " + type);
	}

	private static View detail(MultiCabeceraActivity activity) {
		// The screen of the tapped tile, placed in content_menu_container.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_menu_container).getView();
	}

	/** Clicks the settings row of that key, as a tap on the list does. */
	private static void clickRow(ListView list, String key) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only Preference items with that key match; other list items are skipped.
			if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + key);
	}

	@Test
	public void menuHoldsTheConfigTilesAndToolsAndAboutShowsTheAppTexts() throws Exception {
		MultiCabeceraActivity activity = startAndOpenMenu();
		List<TileMenu.TileType> types = new ArrayList<TileMenu.TileType>();
		for (int i = 0; i < tiles(activity).getAdapter().getCount(); i++) {
			types.add(((TileMenu) tiles(activity).getAdapter().getItem(i)).getType());
		}
		// The config's tiles in menu order with TOOLS last; the two WEB_LINK rows are two separate
		// link buttons.
		assertEquals("[BOOKSTORE, SETTINGS, LOGIN, REFRESH, WEB_LINK, WEB_LINK, ABOUT, TOOLS]", types.toString());

		select(activity, TileMenu.TileType.ABOUT);
		List<String> about = texts(detail(activity), new ArrayList<String>());
		assertTrue(about.toString(), about.contains(activity.getString(R.string.text_about_protecmedia_copyright)));
		assertTrue(about.toString(), about.contains(activity.getString(R.string.text_about_client_copyright)));
		// The version row is its label followed by "2.8".
		assertTrue(about.toString(), about.contains(activity.getString(R.string.text_about_version) + "2.8"));
	}

	@Test
	public void settingsRowsStoreThePreferencesAndTheDefaultKioskIsUsedOnTheNextStart() throws Exception {
		MultiCabeceraActivity activity = startAndOpenMenu();
		select(activity, TileMenu.TileType.SETTINGS);
		ListView rows = (ListView) detail(activity);

		// auto delete on: stored, and a deletion run starts
		while (shadowOf(VisorApp.getInstance()).getNextStartedService() != null) {
			// the start's own services
		}
		// The empty loop above consumed the services started during the program's start, so the
		// next started service is the one this click caused.
		clickRow(rows, "pref_key_auto_delete");
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_key_auto_delete", false));
		Intent service = shadowOf(VisorApp.getInstance()).getNextStartedService();
		assertEquals(AutoDeleteService.class.getName(), service.getComponent().getClassName());

		// default kiosk: entry 0 is "all", then the kiosks in order
		clickRow(rows, "pref_key_defautl_kiosk");
		// Index 0 is "all", so item 1 is the first kiosk, stored as "1".
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_key_defautl_kiosk", null));

		// A new start reads that preference and goes straight to that kiosk's CabeceraActivity
		// instead of the kiosk list.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = awaitStarted(CabeceraActivity.class);
		assertEquals("1", VisorApp.getContext().getIdTpu());
		assertNotNull(next);
	}

	@Test
	public void refreshGoesBackToTheSplash() throws Exception {
		MultiCabeceraActivity activity = startAndOpenMenu();
		select(activity, TileMenu.TileType.REFRESH);
		assertEquals(SplashActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webLinkOpensTheWebViewerOrOfflineTheMessageBar() throws Exception {
		MultiCabeceraActivity activity = startAndOpenMenu();
		select(activity, TileMenu.TileType.WEB_LINK);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8765/web/index.html", web.getStringExtra("uri_web"));
		// The extra marks that the page was opened from a custom button.
		assertTrue(web.getBooleanExtra("fromcustombutton", false));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the tap starts nothing and shows the no-connection bar.
		shadowOf(cm).setActiveNetworkInfo(null);
		select(activity, TileMenu.TileType.WEB_LINK);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(VisorApp.getInstance().isShowingNoConnectionMessage());
	}

	@Test
	public void subscribersLinkShowsItsMessageWithoutTheProductAndOpensOnceDemoLogsIn() throws Exception {
		// Clears any login left by another test, since LoginManager is a singleton.
		LoginTestSupport.restartLoginManager();
		MultiCabeceraActivity activity = startAndOpenMenu();
		ListView list = tiles(activity);
		int row = 0;
		// Found by display text because select always takes the first WEB_LINK.
		while (!"Suscriptores".equals(((TileMenu) list.getAdapter().getItem(row)).getDisplayText())) {
			row++;
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		// Without the product nothing starts, and the tile's message is shown as a toast.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Solo para suscriptores del diario", ShadowToast.getTextOfLatestToast());

		LoginManager.getInstance().login(new UserPasswordProfile("demo", "demo"), null);
		LoginTestSupport.waitFor(() -> LoginManager.getInstance().isLogged());
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The tile's display text is passed as uri_name.
		assertEquals("Suscriptores", web.getStringExtra("uri_name"));
	}

	@Test
	public void toolsOpensTheToolsScreen() throws Exception {
		MultiCabeceraActivity activity = startAndOpenMenu();
		select(activity, TileMenu.TileType.TOOLS);
		assertEquals(HerramientasActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myFolderListsADownloadedEditionOpensItInTheReaderAndDeletesIt() throws Exception {
		MultiCabeceraActivity activity = startAndOpenMenu();
		select(activity, TileMenu.TileType.BOOKSTORE);
		final ListView list = (ListView) detail(activity).findViewById(R.id.bookstore_list);
		// Nothing is downloaded at the start, so the list is empty.
		assertEquals(0, list.getCount());
		// download edition "1" of the kiosk "1" (diario), as its cover button does: the open list shows it
		ProgressiveDownload.ObserverValue.Status[] end = new ProgressiveDownload.ObserverValue.Status[1];
		// Waits up to 20000 ms and records the final download status in end[0].
		SampleEdition.download(end, 20000);
		assertEquals(ProgressiveDownload.ObserverValue.Status.FINISHED_SUCCESS, end[0]);
		File edition = new File(VisorApp.getContext().getFullPathOutputFolder());
		assertTrue(edition.isDirectory());
		// Saved so the test can check later that the same kiosk context comes back after the
		// reader.
		FlowContext kioskContext = VisorApp.getManager().getCurrentContext();
		// The list refreshes later, so the main looper runs for up to 5 s until the row appears.
		idleUntil(5000, () -> list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());

		// open: the reader reads the stored edition; back in the menu, the kiosk context returns
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(IPVDualPagerActivity.class.getName(), reader.getComponent().getClassName());
		// The reader is pointed at a file already on disk, the stored edition.
		assertTrue(new File(VisorApp.getManager().getCurrentIssue()).isFile());
		assertNotNull(Robolectric.buildActivity(IPVDualPagerActivity.class, reader).setup().get().reader);
		// Pausing and resuming the kiosk list restores the saved context; assertSame checks that
		// it is the same object.
		mController.pause().resume();
		assertSame(kioskContext, VisorApp.getManager().getCurrentContext());

		// delete: row, files and list entry go
		row.findViewById(R.id.bookstore_row_delete).performClick();
		// Deletion updates the list later, so the looper runs until the row is gone.
		idleUntil(5000, () -> list.getAdapter().getCount() == 0);
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(edition.exists());
		// The content provider's downloads table is empty as well.
		Cursor rows = VisorApp.getInstance().getContentResolver().query(DBClasses.DownloadEntry.CONTENT_URI, null, null, null, null);
		assertEquals(0, rows.getCount());
		rows.close();
	}
}
