package com.galdaro.visor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.galdaro.R;
import com.galdaro.visor.activities.CabeceraActivity;
import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.loginmanager.profiledata.UserPasswordProfile;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;

import contentserver.ContentServer;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Purchase from the program's start: a paid edition is for sale, the purchase dialog lists the
 * edition's and the kiosk's items, the purchase ends unpaid (the store stand-in) and the edition
 * stays locked; a free edition downloads without the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Before
	public void setUp() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	/** The publication screen of a kiosk, opened by a deep link as from the start. */
	private static CabeceraActivity openKiosk(String kiosk) throws Exception {
		Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("visor://kiosk/" + kiosk))).setup();
		// Wall-clock limit of 15 s; intents for other screens, such as the kiosk list, are taken
		// off the queue and ignored.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(VisorApp.getInstance()).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(CabeceraActivity.class.getName())) {
				// Built from the started intent, so it receives the extras the splash put in.
				CabeceraActivity cabecera = Robolectric.buildActivity(CabeceraActivity.class, next).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				return cabecera;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no publication screen for " + kiosk);
	}

	private static View firstPage(CabeceraActivity cabecera) {
		View single = cabecera.getSupportFragmentManager().findFragmentByTag("SingleViewFragment").getView();
		return ((ViewPager) single.findViewById(R.id.single_view_pager)).getChildAt(0);
	}

	private static DialogFragment tapCover(CabeceraActivity cabecera, View page) {
		page.findViewById(R.id.single_cover).performClick();
		// The click may post its work; idling first lets the dialog fragment be added before the
		// lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) cabecera.getSupportFragmentManager().findFragmentByTag("billing_dialog");
	}

	@Test
	public void paidEditionIsForSaleAndAPurchaseEndsUnpaid() throws Exception {
		CabeceraActivity cabecera = openKiosk("1");
		View page = firstPage(cabecera);
		assertEquals(View.VISIBLE, page.findViewById(R.id.single_progress_download).getVisibility());

		DialogFragment dialog = tapCover(cabecera, page);
		assertNotNull("buy opens the purchase dialog", dialog);
		// The purchase tab is a ListFragment inside the dialog, tagged compra.
		ListFragment tab = (ListFragment) dialog.getChildFragmentManager().findFragmentByTag("compra");
		ListView items = tab.getListView();
		// the edition (consumable and single issue) and the kiosk's subscription
		assertEquals(3, items.getAdapter().getCount());
		// Index 2 is the kiosk subscription; the edition's two items come first.
		assertEquals("diario.suscripcion", items.getAdapter().getItem(2));

		// Clicking the first item starts a purchase, which is expected to end unpaid with the
		// alert below.
		items.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString(),
				shadowOf(alert).getMessage().toString().startsWith("No se ha podido completar la compra de diario."));
		// No purchase row was written and the edition's download never left NONE.
		assertNull(DBWrapper.selectPurchased(null, null));
		String key = VisorApp.getContext().getUniqueKeyOfCurrentDummy();
		assertEquals(ProgressiveDownload.DownloadStates.NONE, ProgressiveDownload.getInstance().getStateForId(key));
		// A second tap opens the dialog again, so the failed purchase left the edition locked.
		assertNotNull("still for sale", tapCover(cabecera, page));
	}

	@Test
	public void afterLogoutAPaidEditionIsForSaleAgain() throws Exception {
		CabeceraActivity cabecera = openKiosk("1");
		View page = firstPage(cabecera);
		// demo is entitled to the kiosk's subscription; the cards hear both results on this thread
		LoginManager.getInstance().loginSync(new UserPasswordProfile("demo", "demo"), null);
		assertTrue(LoginManager.getInstance().isLogged());
		// Logging out must withdraw the entitlement the login gave; idling lets the page react
		// before the tap.
		LoginManager.getInstance().logoutSync(null);
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull("buy opens the purchase dialog", tapCover(cabecera, page));
	}

	@Test
	public void freeEditionDownloadsWithoutTheDialog() throws Exception {
		CabeceraActivity cabecera = openKiosk("2");

		// A null result means no billing dialog was opened for the free edition.
		assertNull(tapCover(cabecera, firstPage(cabecera)));
		String key = VisorApp.getContext().getUniqueKeyOfCurrentDummy();
		long end = System.currentTimeMillis() + 10000;
		// The download starts asynchronously: waits up to 10 s for its state to leave NONE.
		while (ProgressiveDownload.getInstance().getStateForId(key) == ProgressiveDownload.DownloadStates.NONE
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(ProgressiveDownload.getInstance().getStateForId(key) != ProgressiveDownload.DownloadStates.NONE);
	}
}
