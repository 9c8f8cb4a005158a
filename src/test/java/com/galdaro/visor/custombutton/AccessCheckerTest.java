/*
 * Tests AccessChecker.isAccesible against three kinds of codes a tile can carry. Subscription
 * codes are met by a logged-in user with that product. Store subscription codes are matched
 * against an inventory's subscriptions, and a trailing wildcard is allowed. Product codes are
 * checked against stored purchases within a window of hours. LoginManager is a singleton, so each
 * test restarts it first.
 */
package com.galdaro.visor.custombutton;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdaro.visor.billing.DBWrapper;
import com.galdaro.visor.billing.PaidStore;
import com.galdaro.visor.fragments.TileMenu;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.loginmanager.LoginTestSupport;
import com.galdaro.visor.loginmanager.profiledata.UserPasswordProfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.robolectric.RobolectricTestRunner;

/**
 * Custom buttons (web links) with subscription, store subscription or product codes open only
 * with the entitlement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessCheckerTest {

	/**
	 * The empty first list given to PaidInventory, so only the second list can grant access.
	 */
	private static final List<String> NONE = Collections.emptyList();

	private static TileMenu webLink() {
		return new TileMenu(TileMenu.TileType.WEB_LINK, "http://127.0.0.1:8765/web/index.html", "Web", null, null);
	}

	@Before
	public void setUp() throws Exception {
		// sin login de otro test (el LoginManager es un singleton)
		LoginTestSupport.restartLoginManager();
	}

	@Test
	public void subscriptionCodeNeedsTheLoginProduct() throws Exception {
		LoginTestSupport.startApp();
		TileMenu tile = webLink();
		tile.addSuscriptionCode("diario.suscripcion");
		TileMenu about = new TileMenu(TileMenu.TileType.ABOUT, null, "About", null, null);
		about.addSuscriptionCode("diario.suscripcion");
		// An empty Inventory holds nothing, so for this tile only the login can grant access.
		AccessChecker checker = new AccessChecker(new Inventory());

		assertFalse(checker.isAccesible(tile));
		// The ABOUT tile carries the same code and still opens, because the gate applies by tile
		// type.
		assertTrue("only web links are gated", checker.isAccesible(about));
		assertTrue("no codes, no gate", checker.isAccesible(webLink()));

		// The login completes later, so waitFor polls isLogged before access is checked again.
		LoginManager.getInstance().login(new UserPasswordProfile("demo", "demo"), null);
		LoginTestSupport.waitFor(() -> LoginManager.getInstance().isLogged());
		assertTrue(checker.isAccesible(tile));
	}

	@Test
	public void storeSubscriptionCodeMatchesByPartsAndWildcard() {
		TileMenu tile = webLink();
		// "diario.*" matches an owned "diario.suscripcion.30" by its leading part. The full code
		// "diario.suscripcion.365" does not match it.
		tile.addArsCodes("diario.*");
		TileMenu other = webLink();
		other.addArsCodes("diario.suscripcion.365");

		assertFalse(new AccessChecker(new Inventory()).isAccesible(tile));
		// A null inventory denies access without throwing.
		assertFalse(new AccessChecker(null).isAccesible(tile));

		AccessChecker paid = new AccessChecker(new PaidStore.PaidInventory(NONE, Arrays.asList("diario.suscripcion.30")));
		assertTrue(paid.isAccesible(tile));
		assertFalse(paid.isAccesible(other));
	}

	@Test
	public void productCodeStaysLockedWithoutAPurchaseInItsHours() {
		TileMenu tile = webLink();
		// The second argument, "24", is the window in hours within which a purchase of the code
		// counts.
		tile.setGooglePlayShopsCodes(Arrays.asList("diario.20261217.c"), "24");
		AccessChecker checker = new AccessChecker(new Inventory());
		assertFalse(checker.isAccesible(tile));

		DBWrapper.BillingPurchase old = new DBWrapper.BillingPurchase();
		old.setSKU("diario.20261217.c");
		// 48 * 3600 * 1000L dates the purchase 172,800,000 ms (48 hours) back, outside the 24-hour
		// window, so the tile stays locked.
		old.setDate(System.currentTimeMillis() - 48 * 3600 * 1000L);
		DBWrapper.insertPurchased(old);
		assertFalse(checker.isAccesible(tile));
	}
}
