/*
 * Calls VisorBillingService.checkBillingPublication directly on a built kiosk and edition, and
 * records the callback in Answer. setUp restarts the login manager, builds a bare Activity and
 * gets the service for it. check makes the call and idles the main looper, because the answer is
 * posted there once the store helper is ready. Each test varies one input: the kiosk's free flag,
 * a login, the helper replaced by PaidStore with owned SKUs, or a purchase row in DBWrapper. It
 * then reads isPurchase and the PURCHASE_TYPE.
 */
package com.galdaro.visor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galdaro.visor.activities.CabeceraActivity;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.loginmanager.LoginTestSupport;
import com.galdaro.visor.loginmanager.profiledata.UserPasswordProfile;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of VisorBillingService.checkBillingPublication: what opens an edition (free kiosk, login
 * products, store purchase, recorded purchase of that date) and what keeps it for sale.
 */
@RunWith(RobolectricTestRunner.class)
public class VisorBillingServiceTest {

	private Activity mActivity;
	private VisorBillingService mService;
	private Answer mAnswer;

	/** What the service answered. */
	static class Answer extends VisorBillingService.AdapterBillingServiceCallback {
		/**
		 * Set only by onSuccessIsPurchase; false means the service has not answered yet.
		 */
		boolean called;
		boolean isPurchase;
		String price;
		BillingItems items;
		CabeceraActivity.PURCHASE_TYPE type;

		@Override
		public void onSuccessIsPurchase(boolean isPurchase, String price, BillingItems items,
				CabeceraActivity.PURCHASE_TYPE type) {
			this.called = true;
			this.isPurchase = isPurchase;
			this.price = price;
			this.items = items;
			this.type = type;
		}
	}

	@Before
	public void setUp() throws Exception {
		// sin login de otro test (el LoginManager es un singleton)
		LoginTestSupport.restartLoginManager();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// The service is fetched for this activity; some tests later replace its mHelper field
		// directly.
		mService = VisorBillingService.getInstance(mActivity);
		mAnswer = new Answer();
	}

	/**
	 * The free flag is a string: the tests pass "1" for a free kiosk and "0" for a paid one.
	 */
	static PublicationType kiosk(String free) {
		PublicationType kiosk = new PublicationType();
		kiosk.setId("1");
		kiosk.setFree(free);
		kiosk.setStoreProductIdList(Arrays.asList("diario.suscripcion"));
		return kiosk;
	}

	/**
	 * Every SKU is built from the date: product and store IDs are diario.<date>, and the
	 * consumable adds .c, matching the SKUs the tests expect.
	 */
	static Publication edition(String date) {
		Publication pub = new Publication();
		pub.setIdPub(date);
		pub.setDate(date);
		pub.setName("Diario Galdaro");
		pub.setProductid("diario." + date);
		pub.setConsumid("diario." + date + ".c");
		pub.setStoreproductid("diario." + date);
		return pub;
	}

	private Answer check(PublicationType kiosk, Publication pub) {
		// mAnswer is shared, so a second call in one test overwrites the same object unless a new
		// Answer is made first.
		mService.checkBillingPublication(kiosk, pub, mAnswer);
		shadowOf(Looper.getMainLooper()).idle();
		return mAnswer;
	}

	@Test
	public void paidEditionWaitsForTheStoreAndIsOfferedWithItsAndTheKiosksItems() {
		mService.checkBillingPublication(kiosk("0"), edition("20261217"), mAnswer);
		// No idling yet, which shows the answer is posted rather than given during the call.
		assertFalse("answers once the store is set up", mAnswer.called);

		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(mAnswer.called);
		assertFalse(mAnswer.isPurchase);
		assertNull(mAnswer.type);
		// Three items: the consumable then the single issue as inapp, plus the kiosk's
		// subscription as subs.
		assertEquals(3, mAnswer.items.getItemCount());
		assertEquals(Arrays.asList("diario.20261217.c", "diario.20261217"), mAnswer.items.getOriginalIdForType("inapp"));
		assertEquals(Arrays.asList("diario.suscripcion"), mAnswer.items.getOriginalIdForType("subs"));
	}

	@Test
	public void freeKioskOpensWithoutAsking() {
		Answer answer = check(kiosk("1"), edition("20261217"));

		assertTrue(answer.isPurchase);
		assertEquals(CabeceraActivity.PURCHASE_TYPE.FREE, answer.type);
		assertNull(answer.items);
	}

	@Test
	public void loginProductsOpenTheKiosksEditions() throws Exception {
		// Starts the app so login can run; while logged out the paid edition stays for sale.
		LoginTestSupport.startApp();
		assertFalse(check(kiosk("0"), edition("20261217")).isPurchase);

		LoginManager.getInstance().login(new UserPasswordProfile("demo", "demo"), null);
		// login does not block; waitFor polls until isLogged turns true.
		LoginTestSupport.waitFor(() -> LoginManager.getInstance().isLogged());

		Answer answer = check(kiosk("0"), edition("20261217"));
		assertTrue(answer.isPurchase);
		assertEquals(CabeceraActivity.PURCHASE_TYPE.INT_SUBSCRIPTION, answer.type);
	}

	@Test
	public void storeSubscriptionOrSingleIssueOpensTheEdition() {
		List<String> none = Collections.emptyList();
		// Owning only the kiosk subscription yields STORE_SUBSCRIPTION; owning the single-issue
		// SKU below yields INAPP_NONCONSUMABLE.
		mService.mHelper = new PaidStore(mActivity, none, Arrays.asList("diario.suscripcion"));
		assertEquals(CabeceraActivity.PURCHASE_TYPE.STORE_SUBSCRIPTION, check(kiosk("0"), edition("20261217")).type);

		mService.mHelper = new PaidStore(mActivity, Arrays.asList("diario.20261217"), none);
		Answer answer = check(kiosk("0"), edition("20261217"));
		assertTrue(answer.isPurchase);
		assertEquals(CabeceraActivity.PURCHASE_TYPE.INAPP_NONCONSUMABLE, answer.type);
	}

	@Test
	public void recordedConsumablePurchaseOpensOnlyTheEditionOfItsDate() {
		DBWrapper.BillingPurchase bp = new DBWrapper.BillingPurchase();
		bp.setDate(System.currentTimeMillis());
		// The SKU and pubDateStr both name the earlier date, so only the edition of that date
		// matches the row.
		bp.setSKU("diario.20261216.c");
		bp.setPubDateStr("20261216");
		bp.setType("inapp");
		assertTrue(DBWrapper.insertPurchased(bp));

		assertEquals(CabeceraActivity.PURCHASE_TYPE.INAPP_CONSUMABLE, check(kiosk("0"), edition("20261216")).type);
		// A fresh Answer keeps the previous result from satisfying the next assert.
		mAnswer = new Answer();
		assertFalse(check(kiosk("0"), edition("20261217")).isPurchase);
	}
}
