package com.galdaro.visor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.loginmanager.LoginTestSupport;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.web.LoginJSInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The native login form (LoginFragment) and the HTML one (CustomLoginFragment, login.mustache)
 * against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

	private final LinkedBlockingQueue<Object> mCodes = new LinkedBlockingQueue<Object>();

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
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment.getView();
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStaysLoggedOut() throws Exception {
		View v = host(new LoginFragment());
		((EditText) v.findViewById(R.id.login_user_edittext)).setText("demo");
		((EditText) v.findViewById(R.id.login_pass_edittext)).setText("mala");

		v.findViewById(R.id.login_button_login).performClick();

		assertEquals(LoginManager.LOGIN_ERROR, LoginTestSupport.nextCode(mCodes));
		assertFalse(LoginManager.getInstance().isLogged());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Usuario o contrase"));
		assertTrue(v.findViewById(R.id.login_button_login).isShown());
	}

	@Test
	public void htmlLoginPageIsCompiledFromTheTemplateAndLogsInThroughTheBridge() throws Exception {
		View v = host(new CustomLoginFragment());
		final ShadowWebView webView = shadowOf((WebView) v.findViewById(R.id.webView));
		LoginTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return webView.getLastLoadDataWithBaseURL() != null;
			}
		});
		ShadowWebView.LoadDataWithBaseURL page = webView.getLastLoadDataWithBaseURL();
		String filesDir = VisorApp.getInstance().getFilesDir().getAbsolutePath();
		assertEquals("file://" + filesDir + "/webapp/", page.baseUrl);
		assertTrue(new File(filesDir, "webapp/js/login.js").exists());
		assertTrue(page.data, page.data.contains("placeholder=\"" + ResourceResolver.getTextByLevel("text_login_user") + "\""));
		assertTrue(page.data, page.data.contains("onsubmit=\"return sendLogin()\""));

		// what js/login.js sends on submit
		LoginJSInterface bridge = (LoginJSInterface) webView.getJavascriptInterface("wrapperBridgeAndroid");
		bridge.jsHandler("onLogin", "{\"user\":\"demo\",\"password\":\"demo\"}");

		assertEquals(LoginManager.LOGIN_SUCCESS, LoginTestSupport.nextCode(mCodes));
		assertTrue(LoginManager.getInstance().isLogged());
		LoginTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return webView.getLastLoadDataWithBaseURL().data.contains("class=\"user\">demo<");
			}
		});
		assertTrue(webView.getLastLoadDataWithBaseURL().data.contains("callHandler('onLogout'"));
	}
}
