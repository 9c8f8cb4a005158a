package com.galdaro.visor.loginmanager;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.loopj.android.http.PersistentCookieStore;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.loginmanager.profiledata.ProfileData;
import com.galdaro.visor.resourcesmanager.HTTPResourceLoader;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.ThreadUtils;
import com.galdaro.visor.utils.VersionUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.cookie.Cookie;

/**
 * manager que hace de mediador entre un usuario y un servicio remoto. Hace
 * login y logout.
 *
 */
public class LoginManager extends Observable {
	private static final String LOG_TAG = "LoginManager";

	// Pasar un url al servicio que se encarga de hacer el login
	private String entitlementsService = null;

	// URL del servicio de registro en ISAPI
	private String registerIphoneService = null;
	private boolean entitlementsEnabled = false;

	// Verifica si se ha definido el servicio registrariphone
	private boolean registerIphoneEnabled = false;

	// Pasar un url al servicio que se encarga de hacer el logout.
	private String logoutUrl = null;

	private Login currentLogin;
	private static LoginManager mInstance;

	private boolean loginInProcess;

	private final Object mLock = new Object();

	private String ISAPI_PREFIX_COOKIE = "ISAPIEPUSR";

	public static final int LOGOUT_SUCCESS = 2;
	public static final int LOGIN_SUCCESS = 1;
	public static final int NOT_LOGGED_BEFORE = -1;
	public static final int LOGIN_ERROR = -2;
	public static final int HTTP_ERROR = -3;
	public static final int PARSER_ERROR = -4;



	/* CONSTRUCTOR */
	private LoginManager() {

		// Cargamos las variables de configuracion para saber que servicios
		// están definidos
		entitlementsService = AppConfig.getInstance().getURLService("entitlementsService");
		// A blank URL counts as missing, and the logout URL is read only when entitlements are
		// configured.
		if (entitlementsService != null && !entitlementsService.trim().equals("")) {
			entitlementsEnabled = true;
			logoutUrl = AppConfig.getInstance().getURLService("logoutURL");
		} else {
			LogUtils.info(LOG_TAG, "entitlementsService es null o vacia", null);
			entitlementsService = null;
		}

		// Pasar un url al servicio que se encarga de hacer el registro del iphone para hacer
		// la autenticacion contra isapi.
		registerIphoneService = AppConfig.getInstance().getURLService("registrar_iphone");
		if (registerIphoneService != null && !registerIphoneService.trim().equals("")) {
			registerIphoneEnabled = true;
		} else {
			LogUtils.info(LOG_TAG, "registrar_iphone es null o vacia", null);
			registerIphoneService = null;
		}
	}

	/* getInstance Singleton */
	public static LoginManager getInstance() {
		if (mInstance == null) {
			synchronized (LoginManager.class) {
				if (mInstance == null) {
					mInstance = new LoginManager();
				}
			}
		}

		/**
		 * La primera vez que tenemos acceso al singleton realizamos un start de
		 * la instancia.
		 */
		if (mInstance.currentLogin == null && !mInstance.loginInProcess) {
			mInstance.start();
		}
		return mInstance;
	}

	/**
	 * inicializacion del loginManager
	 */
	public void start() {
		// Without ISAPI and without a saved profile, no request is made; otherwise the saved
		// profile, possibly null, is used in an asynchronous login.
		currentLogin = new Login();
		if ((!isISAPIEnabled()) && (!currentLogin.hasProfileData())) {
			notifyObservers(NOT_LOGGED_BEFORE);
		} else {
			login(currentLogin.getProfileData(), null);
		}
	}

	/**
	 * Lanzado de forma asíncrona. Si ocurre error se lanza
	 * HTTP_ERROR.
	 *
	 * @param profile
	 *            : datos de profile para el login.
	 * @param obs
	 *            : observador a notificar con el resultado.
	 */
	public void login(final ProfileData profile, final Observer obs) {
		// At least one service is needed; otherwise HTTP_ERROR is sent at once on the caller's
		// thread.
		if (isISAPIEnabled() || isSubscriptionEnabled()) {
			// Set before the thread starts, so waitIfLoginInProgress() and getInstance() see it
			// immediately.
			loginInProcess = true;
			new Thread(new Runnable() {
				public void run() {
					loginSync(profile, obs);
				}
			}).start();
		} else {
			LogUtils.wtf(LOG_TAG,"No se ha definido un valor para entitlementsService y registerIphone");
			notifyObservers(HTTP_ERROR, obs);
		}
	}

	/**
	 * Metodo permite bloquear el hilo actual hasta que no se completen posibles procesos de login en background.
	 */
	public void waitIfLoginInProgress() {
		// Blocks on mLock only while the flag is set; the finally blocks of loginSync and
		// logoutSync wake it.
		synchronized (mLock) {
			if( loginInProcess ){
				ThreadUtils.silentWait(mLock);
			}
		}
	}

	/**
	 * Login sincrono, con logica de login de ISAPI
	 */
	public void loginSync(final ProfileData profile, Observer obs) {

		loginInProcess = true;

		// obs is added for this call and removed after its result is sent; other observers get the
		// same result.
		if (obs != null) {
			addObserver(obs);
		}

		Dict root = null;
		HTTPResourceLoader httpClient = new HTTPResourceLoader();

		// isLogged() returns false while this request runs.
		currentLogin = null;

		/*
		 * LOGIN A ISAPI
		 */
		try {

			// Registro en ISAPI
			if (isISAPIEnabled()) {


				// Automaticamente registra el iphone en ISAPI
				String registerUrl = ISAPI.addParameters(VisorApp.getInstance(), registerIphoneService);

				// Registration failures are only logged, and the subscription login still runs.
				if (registerUrl != null) {
					httpClient.getStringBufferFromURL(registerUrl, "utf-8", null, false).toString();

					// Esperamos 1 seg para darle tiempo al registrar el iphone
					SystemClock.sleep(1000);
				}

			}

		} catch (Throwable e) {
			LogUtils.wtf("LoginManager", "Ha fallado registro ISAPI " + e);

		}

		/*
		 * LOGIN A SUSCRIPCION DIGITAL
		 */
		try {

			// Without subscription or profile params, root stays null, the new Login is not
			// logged, and LOGIN_ERROR is sent.
			if (isSubscriptionEnabled() && profile != null && !profile.isParamsNull() ) {
				// Se eliminan los datos del logout previo, si los hubiera, por
				// si el login falla no tener unos datos antiguos.
				profile.setlogoutData(null);

				String respuesta;

				// Envio de los parametros por POST o por GET
				if(AppConfig.getEntitlementsPost()){

					HashMap<String, String> postParams = profile.getParamsForPost();
					respuesta = httpClient.getStringBufferFromURL(entitlementsService, "utf-8", postParams,false).toString();


				}else{

					String mEntitlementsUrl = entitlementsService;
					String params = profile.getParamsForUrl();
					// Params are joined with '&' when the URL already has a query, else with '?'.
					// For example, "svc?a=1" plus "u=x" gives "svc?a=1&u=x".
					if (params != null && params.length() > 0) {
						if( mEntitlementsUrl.contains("?") ){
							mEntitlementsUrl += '&';
						}
						else {
							mEntitlementsUrl += '?';
						}
						mEntitlementsUrl += params;
					}
					respuesta = httpClient.getStringBufferFromURL(mEntitlementsUrl, "utf-8", null,false).toString();
				}

				PListXMLParser parser = new PListXMLParser();
				PListXMLHandler handler = new PListXMLHandler();
				parser.setHandler(handler);
				parser.parse(respuesta);

				// A root that is not a Dict throws ClassCastException, which is reported as
				// HTTP_ERROR.
				root = (Dict) ((PListXMLHandler) parser.getHandler()).getPlist().getRootElement();

			}
			// Set before the finally clears loginInProcess, so getInstance() never sees no login and
			// no login in progress and starts another one.
			currentLogin = new Login(root, profile);

		} catch (IllegalStateException e) {
			LogUtils.wtf(LOG_TAG, e);
			notifyObservers(PARSER_ERROR, obs);
			currentLogin = Login.initDummyLogin();
			return;
		} catch (IOException e) {
			LogUtils.wtf(LOG_TAG, e);
			notifyObservers(HTTP_ERROR, obs);
			currentLogin = Login.initDummyLogin();

			return;
		} catch (Throwable e) {
			LogUtils.wtf(LOG_TAG, e);
			notifyObservers(HTTP_ERROR, obs);
			currentLogin = Login.initDummyLogin();

			return;
		} finally {
			loginInProcess = false;
			synchronized (mLock) {
				mLock.notifyAll();
			}
		}
		if (currentLogin.isLogged()) {
			notifyObservers(LOGIN_SUCCESS, obs);
		} else {
			notifyObservers(LOGIN_ERROR, obs);
		}
	}

	@Override
	public void notifyObservers(Object data) {
		// Observable delivers nothing unless it is marked changed first.
		setChanged();
		super.notifyObservers(data);
	}

	public void notifyObservers(Object data, Observer obs) {
		notifyObservers(data);
		deleteObserver(obs);
	}

	/** Inidca si hay un usuario logado y valido. */
	public boolean isLogged() {
		return (currentLogin != null) ? currentLogin.isLogged() : false;
	}

	public boolean isLoginInProcess() {
		return loginInProcess;
	}

	public boolean isSubscriptionEnabled() {
		return entitlementsEnabled;
	}

	public boolean isISAPIEnabled() {
		return registerIphoneEnabled;
	}

	/**
	 * Permite saber si el login con Jalnoza está activo para esta aplicación.
	 * @return Si el login con jalnoza está esta activo.
	 */
	public static boolean canLoginWithJalnoza() {
		// Requires Honeycomb MR2 or higher and a configured Jalnoza app id.
		boolean can = false;

		if (VersionUtils.isHoneycombMr2OrHigher()) {
			can = (AppConfig.getInstance().getJalnozaAppID() != null);
		}

		return can;
	}

	/**
	 * Lanzado de forma asíncrona. Si ocurre error se lanza
	 * HTTP_ERROR.
	 */
	public void logout(final Observer obs) {


		loginInProcess = true;

		new Thread(new Runnable() {

			public void run() {
				logoutSync(obs);
			}
		}).start();


	}

	/**
	 * Logout sincrono
	 *
	 * @param obs
	 *            : observador a notificar con el resultado.
	 */
	public void logoutSync(Observer obs) {
		loginInProcess = true;

		// Without a current login, for example while a login request runs, no profile is used.
		Login login = currentLogin;
		ProfileData profile = (login != null) ? login.getProfileData() : null;

		if (obs != null) {
			addObserver(obs);
		}

		HTTPResourceLoader httpClient = new HTTPResourceLoader();

		try {
			/*
			 * LOGOUT SUSCRIPCION DIGITAL
			 */
			if (isSubscriptionEnabled() && profile != null && !profile.isParamsNull() && logoutUrl!=null ) {
				// Envio de los parametros por POST o por GET
				if(AppConfig.getEntitlementsPost()) {

					HashMap<String, String> postParams = profile.getParamsForPost();
					httpClient.getStringBufferFromURL(logoutUrl, "utf-8", postParams, false).toString();
				}else{

					String mLogoutUrl = logoutUrl;

					String params = profile.getParamsForUrl();

					if (params != null && params.length() > 0) {
						if( mLogoutUrl.contains("?") ){
							mLogoutUrl += '&';
						}
						else {
							mLogoutUrl += '?';
						}
						mLogoutUrl += params;
					}
					httpClient.getStringBufferFromURL(mLogoutUrl, "utf-8", null, false).toString();
				}

			}

		} catch (IllegalStateException e) {
			LogUtils.wtf(LOG_TAG, e);
			notifyObservers(PARSER_ERROR, obs);
			currentLogin = Login.initDummyLogin();
			return;
		} catch (IOException e) {
			LogUtils.wtf(LOG_TAG, e);
			notifyObservers(HTTP_ERROR, obs);
			currentLogin = Login.initDummyLogin();
			return;
		} catch (Throwable e) {
			LogUtils.wtf(LOG_TAG, e);
			notifyObservers(HTTP_ERROR, obs);
			currentLogin = Login.initDummyLogin();
			return;
		} finally {
			loginInProcess = false;

			synchronized (mLock) {
				mLock.notifyAll();
			}
		}
		// Local data is cleared only after the server request succeeded or was skipped.
		if (currentLogin != null) {
			currentLogin.logout();
		}
		VisorApp.getInstance().manager.getCurrentContext().clearAddonsMap();

		// Recuperamos todas las cookies para ver cuales se han de borrar
		PersistentCookieStore cookies = HTTPResourceLoader.getPersistentCookies(false, false);
		if (cookies != null) {

			List<Cookie> listCookies = cookies.getCookies();
			// The store is emptied and only cookies named with the ISAPIEPUSR prefix are added
			// back.
			cookies.clear();

			// Volvemos a guardar solo las de ISAPI
			for (Cookie cookie: listCookies) {

				String cookieName = cookie.getName();
				if (cookieName != null && cookieName.startsWith(ISAPI_PREFIX_COOKIE)) {
					cookies.addCookie(cookie);
				}

			}

		}


		// The CookieSyncManager instance must exist before getInstance() is used; sync() writes
		// the removal to storage.
		CookieSyncManager.createInstance(VisorApp.getInstance());
		CookieManager cookieManager = CookieManager.getInstance();
		if (cookieManager != null) {
			// Borra todas las cookies del WebView
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}

		SharedPreferencesWrapper.saveLastLoginDialogShown(0);

		// Fin logout

		notifyObservers(LOGOUT_SUCCESS, obs);

	}

	public Login getCurrentLogin() {
		return currentLogin;
	}

	/**
	 * Dado un identificadorde producto da los permisos de acceso.
	 *
	 * @param id
	 *            identificador del producto.
	 * @return si el producto es accesible.
	 */
	@SuppressLint("DefaultLocale")
	public boolean isAccessible(String id) {
		// An empty id needs no entitlement and is accessible even when not logged in. A null id
		// throws, and other ids are lowercased to match the stored products.
		if (id != null && id.length() == 0) {
			return true;
		} else {
			return (isLogged()) ? currentLogin.isProductAvailable(id.toLowerCase()) : false;
		}
	}

}
