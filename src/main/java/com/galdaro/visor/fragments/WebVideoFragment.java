/*
 * Plays web video in a VideoEnabledWebView whose chrome client is handed both the inline layout
 * and a full-screen frame. The URL comes from the public mUri field, set before the view is
 * created or restored in onCreate from the saved "uri" entry, and is loaded once in onCreateView.
 * Pause and resume are forwarded to the WebView by reflection. onBackPressed lets a hosting
 * activity route the back key through the chrome client and the page history.
 */
package com.galdaro.visor.fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galdaro.R;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.views.VideoEnabledWebChromeClient;
import com.galdaro.visor.views.VideoEnabledWebView;

public class WebVideoFragment extends Fragment {

	public static final String LOG_TAG = "WebLinkFragment";
	
	private RelativeLayout mLayout;
	private WebLinkFragment.From mFrom;
	private FrameLayout mFullScreenLayout;
	private VideoEnabledWebView mWeb;
	private VideoEnabledWebChromeClient mWebChromeClient;
	

	/**
	 * Must be set before onCreateView, which loads it; onSaveInstanceState keeps it under "uri" so
	 * onCreate can restore it.
	 */
	public String mUri = null;
	
	public WebVideoFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mUri = savedInstanceState.getString("uri");
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_webvideo, null);
		
		mLayout = (RelativeLayout) v.findViewById(R.id.videoLayout);
		mFullScreenLayout = (FrameLayout) v.findViewById(R.id.videoFullLayout);
		mWeb = (VideoEnabledWebView) v.findViewById(R.id.webView);
		
		mWeb.getSettings().setBuiltInZoomControls(true);
		mWeb.getSettings().setJavaScriptEnabled(true);
		
		// The chrome client is kept in a field because onBackPressed consults it before the page
		// history.
		mWebChromeClient = new VideoEnabledWebChromeClient(mLayout, mFullScreenLayout);
		mWeb.setWebChromeClient(mWebChromeClient);
		mWeb.setWebViewClient(new WebViewClient());
		
		initWebViewSize();
		
		mWeb.loadUrl(mUri);
		
		return v;
	}
	
	private void initWebViewSize() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mWeb.getLayoutParams();
		
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);    	
		// Same 16:9 sizing as the link fragment: a width of 1080 gives a height of 607 after
		// truncation, unless the screen height is smaller.
		lp.height = (int)((DeviceUtils.getScreenWidth() * 9f) / 16f);    	
		
		lp.height = Math.min(lp.height, DeviceUtils.getScreenHeight());
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// If the reflective call fails, the error is logged and otherwise ignored.
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWeb,	(Object[]) null);
		} catch (Exception e) {
			LogUtils.wtf(LOG_TAG, e);
		}
	}
		
	@Override
	public void onResume() {
		super.onResume();
		try {
			Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(mWeb,	(Object[]) null);
		} catch (Exception e) {
			LogUtils.wtf(LOG_TAG, e);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("uri", mUri);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mFrom == WebLinkFragment.From.FROM_HTMWIDGET){
			mLayout.removeView(mWeb);
			initWebViewSize();
			mLayout.addView(mWeb);
		}
	}
	
	public boolean onBackPressed() {
		// Returns true only when the chrome client's onBackPressed returns false and the page has
		// history, after going back one page. In every other case it returns false, so the caller
		// handles back itself.
		if (!mWebChromeClient.onBackPressed() && mWeb.canGoBack()) {
			mWeb.goBack();
			return true;
		}
		return false;
	}
	
}
