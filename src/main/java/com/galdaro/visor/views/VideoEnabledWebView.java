package com.galdaro.visor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * WebView cuyas páginas pueden avisar de un vídeo: el javascript que se ejecuta tras cargar la
 * página (AppConfig.VideoRegex) llama a window.VideoEnabledWebView.onVideoFound(url), y el aviso
 * llega a mVideoFoundListener en el hilo principal.
 */
public class VideoEnabledWebView extends WebView {

	public static final String JS_INTERFACE_NAME = "VideoEnabledWebView";

	public interface OnVideoFoundListener {
		void onVideoFound(String url);
	}

	public OnVideoFoundListener mVideoFoundListener;

	public VideoEnabledWebView(Context context) {
		super(context);
		addJavascriptInterface();
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addJavascriptInterface();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void addJavascriptInterface() {
		addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void onVideoFound(final String url) {
				post(new Runnable() {
					@Override
					public void run() {
						if (mVideoFoundListener != null) {
							mVideoFoundListener.onVideoFound(url);
						}
					}
				});
			}
		}, JS_INTERFACE_NAME);
	}
}
