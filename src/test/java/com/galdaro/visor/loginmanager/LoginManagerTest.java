package com.galdaro.visor.loginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.loginmanager.profiledata.PromoCodeProfile;
import com.galdaro.visor.loginmanager.profiledata.UserPasswordProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Login against the entitlements service of the content server stand-in (users file
 * stubs/contentserver/data/users.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

	/**
	 * Receives every data object any observer is handed; the login work reports from its own
	 * thread, so a blocking queue lets the test wait for it.
	 */
	private final LinkedBlockingQueue<Object> mCodes = new LinkedBlockingQueue<Object>();
	private final Observer mObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			mCodes.add(data);
		}
	};

	@Before
	public void setUp() throws Exception {
		LoginTestSupport.startApp();
	}

	/**
	 * The "login" preferences as a map string, which is "{}" when nothing is stored; the tests use
	 * it to check presence and that the profile class name never appears in it.
	 */
	private String storedLogin() {
		return VisorApp.getInstance().getSharedPreferences("login", Context.MODE_PRIVATE).getAll().toString();
	}

	@Test
	public void rightPasswordLogsInUnlocksItsProductsAndIsKeptEncryptedAcrossARestart() throws Exception {
		LoginManager manager = LoginManager.getInstance();
		// Nothing is unlocked before a login, so the later true result comes from the login
		// itself.
		assertFalse(manager.isAccessible("diario.suscripcion"));

		manager.login(new UserPasswordProfile("demo", "demo"), mObserver);

		// nextCode gives 0 after ten seconds without a code, so a login that never reports fails
		// here instead of hanging.
		assertEquals(LoginManager.LOGIN_SUCCESS, LoginTestSupport.nextCode(mCodes));
		assertTrue(manager.isLogged());
		// Written with other capitals than the earlier check, so the product match is expected to
		// ignore case.
		assertTrue(manager.isAccessible("Diario.Suscripcion"));
		assertFalse(manager.isAccessible("otra.publicacion"));
		// stored, but not in clear
		assertFalse(storedLogin().equals("{}"));
		assertFalse(storedLogin(), storedLogin().contains("UserPasswordProfile"));

		// A fresh singleton must read the stored login back from preferences to be logged in
		// again.
		LoginManager restarted = LoginTestSupport.restartLoginManager();
		assertTrue(restarted.isLogged());
		assertTrue(restarted.isAccessible("diario.suscripcion"));
	}

	@Test
	public void promoCodeLogsInAndIsRestoredAfterARestart() throws Exception {
		// Only the third argument carries a code; the first two are left empty.
		LoginManager.getInstance().login(new PromoCodeProfile("", "", "GALDARO2026"), mObserver);

		assertEquals(LoginManager.LOGIN_SUCCESS, LoginTestSupport.nextCode(mCodes));
		assertEquals("OKPROMO", LoginManager.getInstance().getCurrentLogin().getCode());

		LoginManager restarted = LoginTestSupport.restartLoginManager();
		assertTrue(restarted.isLogged());
		assertTrue(restarted.isAccessible("revista.202612"));
	}

	@Test
	public void logoutClearsTheLogin() throws Exception {
		LoginManager manager = LoginManager.getInstance();
		manager.login(new UserPasswordProfile("demo", "demo"), mObserver);
		assertEquals(LoginManager.LOGIN_SUCCESS, LoginTestSupport.nextCode(mCodes));

		// not mObserver: the login thread removes it once it has told it, maybe after logout added it
		manager.logout((observable, data) -> mCodes.add(data));

		assertEquals(LoginManager.LOGOUT_SUCCESS, LoginTestSupport.nextCode(mCodes));
		assertFalse(manager.isLogged());
		assertFalse(manager.isAccessible("diario.suscripcion"));
		// Logout must leave the preferences empty, and the restart below must then find no login.
		assertEquals("{}", storedLogin());
		assertFalse(LoginTestSupport.restartLoginManager().isLogged());
	}
}
