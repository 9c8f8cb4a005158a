/*
 * Shows a web page in a WebView with a top bar of reload/stop, back and forward buttons, except
 * when opened for an HTML widget, where the bar is hidden and the view is sized to a 16:9 box.
 * onCreateView restores the URI, tablet flag, origin and artlink id, builds the controls and calls
 * initWebView. initWebView turns on JavaScript, installs the page callbacks and mailto handling,
 * and copies stored HTTP cookies into the WebView. onResume loads the URI and, for the artlink
 * origin, opens a lazy metric event that onPause closes and sends before pausing the WebView and
 * loading a blank page. The page start and finish callbacks keep the shared mCanRefresh flag and
 * the button icon in step, and onClick reads that flag.
 */
package com.galdaro.visor.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.PersistentCookieStore;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataID;
import com.galdaro.visor.resourcesmanager.HTTPResourceLoader;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.UrlHelper;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.pageitems.WebLinkView;

import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Fragment con funcionalidad para cargar paginas WEB.
 * 
 */
public class WebLinkFragment extends Fragment implements View.OnClickListener {

	/**
	 * Bundle keys shared by onSaveInstanceState, onCreateView and onViewStateRestored; renaming
	 * one in a single place stops that value from being restored.
	 */
	private static final String EXTRA_URI = "uri";
	private static final String EXTRA_IS_TABLET = "isTablet";
	private static final String EXTRA_FROM = "from";
	private static final String EXTRA_ARTLINK_ID = "artlink_id";

	public static final String LOG_TAG = "WebLinkFragment";

	private ViewGroup mLayout;
	private WebView mWeb;
	private ImageButton mLoadStopButton;
	private ImageButton mBackward;
	private ImageButton mFordward;
	/**
	 * True after a page finishes and false while one loads; onClick uses it to choose between
	 * reload and stop.
	 */
	private boolean mCanRefresh;

	/***************************************************************************************************/
	// METRICAS
	private String mArtlinkId;

	/***************************************************************************************************/
	private boolean mIsTablet;
	public enum From {
		FROM_WEBLINK,
		FROM_ARTLINK,
		FROM_HTMWIDGET,
		OTHER;
		
		/**
		 * Returns the declaration position, so FROM_WEBLINK is 0, FROM_ARTLINK 1, FROM_HTMWIDGET 2
		 * and OTHER 3; reordering the constants changes these values.
		 */
		public int getValue(){
			return ordinal();
		}
	}
	private From mFrom;
	private String mUri = null;

	public WebLinkFragment() {

	}

	@SuppressLint("ValidFragment")
	public WebLinkFragment(boolean isTablet, String uri) {
		mUri = uri;
		mIsTablet = isTablet;
		// The origin defaults to OTHER, which starts no metric and keeps the normal layout with
		// its buttons.
		mFrom = From.OTHER;
	}

	@SuppressLint("ValidFragment")
	public WebLinkFragment(boolean isTablet, String uri, From from) {
		this(isTablet, uri);
		mFrom = from;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_weblink, null);
		mLayout = (ViewGroup) v.findViewById(R.id.fragment_weblink_container);

		// The artlink id comes from the hosting activity's intent extra "id_artlink"; it is read
		// before the saved state, so a saved id, when present, replaces it.
		if (mFrom == From.FROM_ARTLINK) {
			mArtlinkId = getActivity().getIntent().getExtras().getString("id_artlink");
		}

		if (savedInstanceState != null) {
			mUri = savedInstanceState.getString(EXTRA_URI);
			mIsTablet = savedInstanceState.getBoolean(EXTRA_IS_TABLET);
			// The origin is saved by its constant name and parsed back here with valueOf.
			mFrom = From.valueOf(savedInstanceState.getString(EXTRA_FROM));
			mArtlinkId = savedInstanceState.getString(EXTRA_ARTLINK_ID);
		}

		// Modificamos los pesos del layout para que el fragmento del webview
		// ocupe el 90% del espacio y lograr el efecto de sidebar.
		if (!mIsTablet)
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.9f));

		mWeb = (WebView) v.findViewById(R.id.weblink_webView);

		// In widget mode the button fields stay null, which is why the page callbacks check
		// mLoadStopButton before changing its icon.
		if (mFrom == From.FROM_HTMWIDGET) {
			v.findViewById(R.id.weblink_topbar).setVisibility(View.GONE);
			initWebViewSize();
		} else {
			mLoadStopButton = (ImageButton) v.findViewById(R.id.weblink_stop_load);
			mLoadStopButton.setOnClickListener(this);
			
			mBackward = (ImageButton) v.findViewById(R.id.weblink_backward);
			mBackward.setOnClickListener(this);
			
			mFordward = (ImageButton) v.findViewById(R.id.weblink_fordward);
			mFordward.setOnClickListener(this);

			initImages();
		}

		initWebView();

		return v;
	}

	private void sendVisitUrl() {
		// Looks up the pending visit-url event, stamps its end time and sends it; when the manager
		// holds no lazy event under that key, nothing happens.
		MetricEvent visitUrl = MetricManager.getInstance().getLazyEvent("weblink_visiturl");
		if (visitUrl != null) {
			// Añadimos fin al visitUrl.
			visitUrl.getTimeCtx().setEnd(new Date());
			visitUrl.send();

		}
	}

	private void sendArtlink() {
		MetricEvent visitUrl = MetricManager.getInstance().getLazyEvent(MetricEvent.EventType.ARTLINK.getLiteral());
		if (visitUrl != null) {
			// Añadimos fin al visitUrl.
			visitUrl.getTimeCtx().setEnd(new Date());
			visitUrl.send();
		}
	}

	private void createArtLinkEvent() {
		// Builds an artlink event with the current publication context, a clone of the current
		// issue context and the artlink id as data, then registers it as lazy under the artlink
		// key, where sendArtlink later finds it. If cloning fails, the error is logged and the
		// event is not registered.
		MetricEvent artlink = MetricManager.getInstance().newEvent(MetricEvent.EventType.ARTLINK);
		artlink.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());
		IssueCtx issuectx;

		try {
			issuectx = (IssueCtx) VisorApp.getInstance().manager.getCurrentContext().getIssueCtx().clone();
			// Establecemos identificador de artlink.
			EventDataID artlinkId = new EventDataID(this.mArtlinkId);
			artlink.setEventData(artlinkId);
			// El evento es lazy, por eso lleva su propia copia del contexto.
			artlink.setIssueCtx(issuectx);
			// Añadimos evento para esperar a que este se cierre.
			MetricManager.getInstance().addLazyEvent(MetricEvent.EventType.ARTLINK.getLiteral(), artlink);
		} catch (CloneNotSupportedException e) {
			LogUtils.wtf("Htmwidget", e);
		}
	}

	private void initWebViewSize() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mWeb.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The height is 9/16 of the screen width, capped at the screen height. A 1280-wide,
		// 800-high screen gives 720, while a 1280-wide, 600-high screen gives 600; the float
		// result is truncated by the cast.
		lp.height = (int) ((DeviceUtils.getScreenWidth() * 9f) / 16f);

		lp.height = Math.min(lp.height, DeviceUtils.getScreenHeight());
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWeb.getSettings().setBuiltInZoomControls(true);
		mWeb.getSettings().setJavaScriptEnabled(true);
		
		// Wide viewport and overview mode are turned on only when the fragment arguments carry
		// "autoscale" set to true; without arguments the defaults stay.
		if (getArguments() != null && getArguments().getBoolean("autoscale", false)) {
		    mWeb.getSettings().setUseWideViewPort(true);
		    mWeb.getSettings().setLoadWithOverviewMode(true);
		}
		
		mWeb.setWebChromeClient(new WebChromeClient());
		// On page start the client sets the stop icon, and on finish the refresh icon, keeping
		// mCanRefresh in step so one button serves both actions.
		mWeb.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mLoadStopButton != null) {
					mLoadStopButton.setImageResource(R.drawable.refresh_web);
				}
				
				mCanRefresh = true;
				
				// Enviamos la metrica de visiturl.
				if(mFrom == From.FROM_WEBLINK) {
					sendVisitUrl();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The decoded form is used only to detect mailto links, and other URLs are loaded
				// unchanged. Returning true means every navigation goes through this method
				// instead of the WebView's default handling.
				String finalURL= UrlHelper.decodeURL(url);

				if (finalURL != null && MailTo.isMailTo(finalURL)) {
					// Every colon becomes %3A and then only the first is turned back, so the
					// scheme colon stays while later colons are escaped before parsing:
					// "mailto:a?subject=x:y" is parsed as "mailto:a?subject=x%3Ay".
					finalURL = finalURL.replace(":", "%3A");

					MailTo mt = MailTo.parse(finalURL.replaceFirst("%3A", ":"));
					Intent i = WebLinkView.newEmailIntent(getActivity(), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
					startActivity(i);
					// After the email intent starts, the current page is reloaded so the WebView
					// stays on it.
					view.reload();
				} else {					
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (mLoadStopButton != null) {
					mLoadStopButton.setImageResource(R.drawable.stop_web);
				}
				mCanRefresh = false;
			}
		});
		
		// The sync manager must exist before CookieSyncManager.getInstance is called below.
		CookieSyncManager.createInstance(VisorApp.getInstance());
		CookieManager cookieManager= CookieManager.getInstance();
		PersistentCookieStore cookieStore= HTTPResourceLoader.getPersistentCookies(true, false);
		if (cookieStore != null && cookieManager != null)
		{
 			List<Cookie> cookies= cookieStore.getCookies();			
			for (Cookie cookie: cookies){
				LogUtils.info(LOG_TAG, "Cookie " + cookie.getName());
				// Each stored cookie is copied as name, value and domain only: a cookie sid with
				// value 42 for domain d becomes "sid=42; domain=d", set under that domain.
				String cookieString= cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
				cookieManager.setCookie(cookie.getDomain(), cookieString);
			}			
			CookieSyncManager.getInstance().sync();
		}
		LogUtils.info(LOG_TAG, "Cookies copiadas");	
		
		// On older versions the WebView requests focus on each touch down or up; returning false
		// lets the WebView still handle the touch.
		if (VersionUtils.isBeforeGingerbread()) {
			mWeb.requestFocus(View.FOCUS_DOWN);
			mWeb.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if (!v.hasFocus()) {
								v.requestFocus();
							}
							break;
					}
					return false;
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		// The artlink event is created on every resume and closed in onPause, so each visible
		// period is measured as its own event.
		if(mFrom == From.FROM_ARTLINK){
			// Creamos el evento.
			createArtLinkEvent();
		}
		super.onResume();
		
		try {
			// WebView.onResume is looked up by name at run time; if the lookup or call fails, the
			// exception is only printed and loading goes on.
			Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(mWeb, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The page is loaded again from mUri on each resume, so navigation made inside the WebView
		// is not kept across a pause.
		if (mUri != null) {
			mWeb.loadUrl(mUri);
		} else {
			LogUtils.wtf(LOG_TAG, new Exception("No se ha recibido ninguna url o path para cargar en el webView"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// The artlink event gets the current time as its end and is sent before the WebView is
		// paused.
		if(mFrom == From.FROM_ARTLINK){
			sendArtlink();	
		}
		
		// Llama a WebView.onPause por reflexión y carga una página vacía
		// para detener la reproducción del contenido.
		mWeb.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This runs from a task posted with a 1 ms delay, so it happens on the UI thread
				// after onPause has returned; any failure is only printed.
				try {
					Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWeb, (Object[]) null);
					mWeb.loadUrl("file:///android_asset/empty.html");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1l);
	}
	
	
	/**
	 * Permite establecer el estado de la vista inicial del fragmento desde un estado guardado anteriormente.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Reads the same keys as onCreateView; with no saved state, the values set by the
		// constructor stay.
		if(savedInstanceState != null){
			mUri = savedInstanceState.getString(EXTRA_URI);
			mIsTablet = savedInstanceState.getBoolean(EXTRA_IS_TABLET);
			mFrom = From.valueOf(savedInstanceState.getString(EXTRA_FROM));
			mArtlinkId = savedInstanceState.getString(EXTRA_ARTLINK_ID);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_URI, mUri);
		outState.putBoolean(EXTRA_IS_TABLET, mIsTablet);
		// An enum's toString gives its constant name here, matching the valueOf call used on
		// restore.
		outState.putString(EXTRA_FROM, mFrom.toString());
		outState.putString(EXTRA_ARTLINK_ID, mArtlinkId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only the widget layout depends on screen size: the WebView is removed, resized for the
		// new width and added back so the new height takes effect.
		if (mFrom == From.FROM_HTMWIDGET) {
			mLayout.removeView(mWeb);
			initWebViewSize();
			mLayout.addView(mWeb);
		}
	}
	
	

	private void initImages() {
		// Button images are resolved by file name at issue level and replace whatever the layout
		// set.
		mLoadStopButton.setImageDrawable(ResourceResolver.getDrawableByLevel(getActivity(), "stop_web.png", ResourceResolver.Level.ISSUE));
		mBackward.setImageDrawable(ResourceResolver.getDrawableByLevel(getActivity(), "back_web.png", ResourceResolver.Level.ISSUE));
		mFordward.setImageDrawable(ResourceResolver.getDrawableByLevel(getActivity(), "forward_web.png", ResourceResolver.Level.ISSUE));
	}

	@Override
	public void onClick(View view) {
		// Compares ids because only the three buttons register this listener, and those buttons
		// exist only outside widget mode.
		if (view.getId() == mLoadStopButton.getId()) {
			if (mCanRefresh) {
				mWeb.reload();
			} else {
				mWeb.stopLoading();
			}
		} else if (view.getId() == mBackward.getId()) {
			if (mWeb.canGoBack()) {
				mWeb.goBack();
			}
		} else if (view.getId() == mFordward.getId()) {
			if (mWeb.canGoForward()) {
				mWeb.goForward();
			}
		}
	}
}
