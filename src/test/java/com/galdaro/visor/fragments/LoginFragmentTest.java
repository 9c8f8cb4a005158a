/*
 * Tests the login screens in two ways. A fragment is either hosted directly in a bare
 * FragmentActivity, or the program is started from SplashActivity and its activity starts are
 * followed to the screen under test. setUp registers an observer that puts every LoginManager
 * notification into a blocking queue. LoginTestSupport.nextCode takes the notifications in order,
 * so each assertion consumes one result. Tests that change the global payload's config or the
 * kiosk list URL restore them in finally, because AppConfig is shared by the whole process.
 */
package com.galdaro.visor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.galdaro.R;
import com.galdaro.visor.activities.CabeceraActivity;
import com.galdaro.visor.activities.MultiCabeceraActivity;
import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.loginmanager.DialogLoginFragment;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.loginmanager.LoginTestSupport;
import com.galdaro.visor.loginmanager.profiledata.UserPasswordProfile;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.web.LoginJSInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The native login form (LoginFragment) and the HTML one (CustomLoginFragment, login.mustache)
 * against the content server stand-in; from the program's start: the login tile, the automatic
 * login dialog (sample showLoginDialogTime 60) and the re-login (sample reloginTime 30).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

	/**
	 * Notifications from LoginManager, in arrival order; the blocking queue lets the test wait,
	 * with a timeout, for results that come later.
	 */
	private final LinkedBlockingQueue<Object> mCodes = new LinkedBlockingQueue<Object>();
	/**
	 * Set by start(), so tearDown destroys the image loader only when the program actually ran.
	 */
	private boolean mStarted;

	@Before
	public void setUp() throws Exception {
		LoginTestSupport.startApp();
		// added before the fragment, so it hears each result after the fragment
		LoginManager.getInstance().addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				mCodes.add(data);
			}
		});
	}

	private View host(Fragment fragment) {
		// setup() runs through resume; commitNow adds the fragment at once, so its view exists
		// when this returns.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment.getView();
	}

	/** From the splash to that screen, as the program starts. */
	private <T extends Activity> ActivityController<T> start(Class<T> screen) throws Exception {
		mStarted = true;
		// Starting the splash begins the program's own launch sequence; the activities it starts
		// are read from the application's shadow.
		Robolectric.buildActivity(SplashActivity.class).setup();
		final Intent[] next = new Intent[1];
		LoginTestSupport.waitFor(() -> {
			// Drains started intents until one targets the requested screen; intents for other
			// classes are consumed and leave next[0] null.
			for (Intent i; next[0] == null && (i = shadowOf(VisorApp.getInstance()).getNextStartedActivity()) != null; ) {
				next[0] = i.getComponent().getClassName().equals(screen.getName()) ? i : null;
			}
			return next[0] != null;
		});
		assertNotNull("not started: " + screen.getSimpleName(), next[0]);
		// Builds the real screen from the captured intent, so it gets the extras the program gave
		// it.
		return Robolectric.buildActivity(screen, next[0]).setup();
	}

	/** Opens the side menu and taps its login tile. */
	private static Fragment loginTile(MultiCabeceraActivity activity) {
		// Clicking the action bar item opens the side menu; idling lets its fragment transaction
		// run.
		shadowOf(activity).clickMenuItem(R.id.ab_content_menu);
		shadowOf(Looper.getMainLooper()).idle();
		ListView tiles = (ListView) activity.getSupportFragmentManager().findFragmentByTag(ContentMenuTilesFragment.TAG).getView();
		int row = 0;
		// Walks the rows until the LOGIN tile; the menu must contain one.
		while (((TileMenu) tiles.getAdapter().getItem(row)).getType() != TileMenu.TileType.LOGIN) {
			row++;
		}
		// Taps the row with a freshly bound view, using the row index as both position and id.
		tiles.performItemClick(tiles.getAdapter().getView(row, null, tiles), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		// The tapped tile's screen is placed in content_menu_container; it is returned for type
		// checks.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_menu_container);
	}

	/** The image loader is one per process: it must not keep the cache folder of an ended test. */
	@After
	public void tearDown() {
		if (mStarted) {
			ImageLoaderWrapper.destroy();
		}
	}

	@Test
	public void loginTileOpensTheFormWhereTheRightPasswordLogsInAndThenOut() throws Exception {
		Fragment form = loginTile(start(MultiCabeceraActivity.class).get());
		assertTrue(String.valueOf(form), form instanceof LoginFragment);

		View v = form.getView();
		((EditText) v.findViewById(R.id.login_user_edittext)).setText("demo");
		((EditText) v.findViewById(R.id.login_pass_edittext)).setText("demo");
		v.findViewById(R.id.login_button_login).performClick();
		// nextCode takes the next queued notification, so this checks the first result of the
		// click.
		assertEquals(LoginManager.LOGIN_SUCCESS, LoginTestSupport.nextCode(mCodes));
		// The demo account carries the "diario.suscripcion" product.
		assertTrue(LoginManager.getInstance().isAccessible("diario.suscripcion"));

		// the same button now logs out
		v.findViewById(R.id.login_button_login).performClick();
		assertEquals(LoginManager.LOGOUT_SUCCESS, LoginTestSupport.nextCode(mCodes));
		assertFalse(LoginManager.getInstance().isLogged());
	}

	@Test
	public void withTheCustomLoginOptionTheLoginTileOpensTheHtmlForm() throws Exception {
		MultiCabeceraActivity activity = start(MultiCabeceraActivity.class).get();
		// the global payload's config, as the server would send it with the option
		File config = ResourcesManager.getInstance().getPathOfGlobalpayload("IPVconfig.plist", false);
		String sample = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		// Inserts customLogin as true just before the promocode key, so the sample config must
		// contain that key. The level is then reloaded so that AppConfig sees the change.
		Files.write(config.toPath(), sample.replace("<key>promocode</key>", "<key>customLogin</key><true/><key>promocode</key>")
				.getBytes(StandardCharsets.UTF_8));
		AppConfig.getInstance().loadPayloadInLevel(ResourceResolver.Level.GLOBAL_PAYLOAD);
		try {
			assertTrue(loginTile(activity) instanceof CustomLoginFragment);
		} finally {
			// Writes back the original bytes and reloads, so later tests in the same process see
			// the unchanged config.
			Files.write(config.toPath(), sample.getBytes(StandardCharsets.UTF_8));
			AppConfig.getInstance().loadPayloadInLevel(ResourceResolver.Level.GLOBAL_PAYLOAD);
		}
	}

	@Test
	public void loginDialogOfTheKioskListComesBackAfterShowLoginDialogTime() throws Exception {
		ActivityController<MultiCabeceraActivity> kiosks = start(MultiCabeceraActivity.class);
		// The dialog is shown on its own at the first start.
		DialogLoginFragment dialog = DialogLoginFragment.getDialogFragment(kiosks.get().getSupportFragmentManager());
		assertNotNull(dialog);
		// The dialog hosts a LoginFragment in its container.
		assertTrue(dialog.getChildFragmentManager().findFragmentById(R.id.dialogContainer) instanceof LoginFragment);
		dialog.dismissAllowingStateLoss();

		// Resuming right after the dismissal is within the interval, so no dialog comes back.
		kiosks.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(DialogLoginFragment.getDialogFragment(kiosks.get().getSupportFragmentManager()));

		// 61 * 60 * 1000 = 3,660,000 ms dates the last showing 61 minutes back, just past the
		// sample's 60, so the next resume shows the dialog again.
		SharedPreferencesWrapper.saveLastLoginDialogShown(System.currentTimeMillis() - 61 * 60 * 1000L);
		kiosks.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = DialogLoginFragment.getDialogFragment(kiosks.get().getSupportFragmentManager());
		assertNotNull(dialog);

		// "don't show again" (sample showAutoLoginDisableButton): closed, and never shown again (-1)
		Button dontShow = (Button) dialog.getView().findViewById(R.id.login_button_dont_show_again);
		// Compared with the exact configured label.
		assertEquals("No volver a mostrar", dontShow.getText().toString());
		dontShow.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(DialogLoginFragment.getDialogFragment(kiosks.get().getSupportFragmentManager()));
		assertEquals(-1L, SharedPreferencesWrapper.getLastLoginDialogShown());
	}

	@Test
	public void loginDialogOfThePublicationScreenOfASingleKioskApp() throws Exception {
		String kioskList = AppConfig.getInstance().getQuioscoUrl();
		// Points the kiosk list at a file with a single kiosk; finally restores the URL because
		// AppConfig is shared.
		AppConfig.getInstance().setQuioscoURL(kioskList.replace("quioscos.xml", "quioscos_diario.xml"));
		try {
			CabeceraActivity publications = start(CabeceraActivity.class).get();
			// With one kiosk the program goes straight to CabeceraActivity, and the manager
			// reports that it is not multi-kiosk.
			assertFalse(VisorApp.getManager().isMultiKiosk());
			assertNotNull(DialogLoginFragment.getDialogFragment(publications.getSupportFragmentManager()));
		} finally {
			AppConfig.getInstance().setQuioscoURL(kioskList);
		}
	}

	@Test
	public void backFromTheBackgroundAfterReloginTimeTheUserIsLoggedInAgain() throws Exception {
		LoginManager.getInstance().login(new UserPasswordProfile("demo", "demo"), null);
		// The login happens before the program starts; its code is consumed so that later polls
		// see only new results.
		assertEquals(LoginManager.LOGIN_SUCCESS, LoginTestSupport.nextCode(mCodes));
		ActivityController<MultiCabeceraActivity> kiosks = start(MultiCabeceraActivity.class);

		// to the background and back at once: no login
		kiosks.pause();
		// Lets the work posted on pause run before resuming.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		kiosks.resume();
		// poll waits one second; null means that no login was attempted.
		assertNull(mCodes.poll(1, TimeUnit.SECONDS));

		// 31 minutes in the background
		kiosks.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// 31 * 60 * 1000 = 1,860,000 ms places the background time past the sample's 30, and it is
		// written after the pause was processed so the resume reads this value.
		PreferenceManager.getDefaultSharedPreferences(VisorApp.getInstance()).edit()
				.putLong("pref_time_user_went_background", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
		kiosks.resume();
		// The resume logs in again, which produces a new success notification.
		assertEquals(LoginManager.LOGIN_SUCCESS, LoginTestSupport.nextCode(mCodes));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStaysLoggedOut() throws Exception {
		// Hosted without starting the program, so mStarted stays false and tearDown does nothing.
		View v = host(new LoginFragment());
		((EditText) v.findViewById(R.id.login_user_edittext)).setText("demo");
		((EditText) v.findViewById(R.id.login_pass_edittext)).setText("mala");

		v.findViewById(R.id.login_button_login).performClick();

		assertEquals(LoginManager.LOGIN_ERROR, LoginTestSupport.nextCode(mCodes));
		assertFalse(LoginManager.getInstance().isLogged());
		// Only the prefix of the toast text is compared; the toast carries the server's message
		// for the wrong password.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Usuario o contrase"));
		// The login button stays visible, so the form has not switched to a logged-in view.
		assertTrue(v.findViewById(R.id.login_button_login).isShown());
	}

	/** The HTML login page of the fragment, once compiled and loaded. */
	private static ShadowWebView htmlPage(View v) throws Exception {
		final ShadowWebView webView = shadowOf((WebView) v.findViewById(R.id.webView));
		// The page is compiled and loaded later, so this waits until loadDataWithBaseURL has been
		// called.
		LoginTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return webView.getLastLoadDataWithBaseURL() != null;
			}
		});
		return webView;
	}

	@Test
	public void htmlLoginPageIsCompiledFromTheTemplateAndLogsInThroughTheBridge() throws Exception {
		View v = host(new CustomLoginFragment());
		final ShadowWebView webView = htmlPage(v);
		ShadowWebView.LoadDataWithBaseURL page = webView.getLastLoadDataWithBaseURL();
		String filesDir = VisorApp.getInstance().getFilesDir().getAbsolutePath();
		// The base URL is the webapp folder under the files dir, where relative resources such as
		// js/login.js must have been copied.
		assertEquals("file://" + filesDir + "/webapp/", page.baseUrl);
		assertTrue(new File(filesDir, "webapp/js/login.js").exists());
		// The placeholder holds the text_login_user text, which shows that the template was filled
		// with the app's texts.
		assertTrue(page.data, page.data.contains("placeholder=\"" + ResourceResolver.getTextByLevel("text_login_user") + "\""));
		assertTrue(page.data, page.data.contains("onsubmit=\"return sendLogin()\""));

		// what js/login.js sends on submit
		LoginJSInterface bridge = (LoginJSInterface) webView.getJavascriptInterface("wrapperBridgeAndroid");
		// Calls the bridge the page registers, with the action name and JSON payload the script
		// would pass.
		bridge.jsHandler("onLogin", "{\"user\":\"demo\",\"password\":\"demo\"}");

		assertEquals(LoginManager.LOGIN_SUCCESS, LoginTestSupport.nextCode(mCodes));
		assertTrue(LoginManager.getInstance().isLogged());
		// After the login the page is loaded again with the user's name and a logout call.
		LoginTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return webView.getLastLoadDataWithBaseURL().data.contains("class=\"user\">demo<");
			}
		});
		assertTrue(webView.getLastLoadDataWithBaseURL().data.contains("callHandler('onLogout'"));
	}

	@Test
	public void htmlLoginWithThePromoCodeShowsTheLoggedInView() throws Exception {
		View v = host(new CustomLoginFragment());
		final ShadowWebView webView = htmlPage(v);

		// what js/login.js sends for the promo form
		((LoginJSInterface) webView.getJavascriptInterface("wrapperBridgeAndroid")).jsHandler("onPromoCode", "GALDARO2026");

		assertEquals(LoginManager.LOGIN_SUCCESS, LoginTestSupport.nextCode(mCodes));
		LoginTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return webView.getLastLoadDataWithBaseURL().data.contains("callHandler('onLogout'");
			}
		});
		// The logged-in view shows the promo code that was used.
		assertTrue(webView.getLastLoadDataWithBaseURL().data.contains("GALDARO2026"));
		// The processing overlay is hidden once the result has arrived.
		assertEquals(View.GONE, v.findViewById(R.id.login_layout_processing).getVisibility());
	}
}
