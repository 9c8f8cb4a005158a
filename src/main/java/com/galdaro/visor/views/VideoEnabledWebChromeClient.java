package com.galdaro.visor.views;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * WebChromeClient que pone a pantalla completa el vídeo de una página web: la vista del vídeo
 * pasa al contenedor dado y la vista normal se oculta hasta que el vídeo sale de pantalla
 * completa (o se pulsa atrás).
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private final View mNonVideoView;
	private final ViewGroup mVideoContainer;
	private View mVideoView;
	private CustomViewCallback mVideoViewCallback;
	private ToggledFullscreenCallback mToggledFullscreenCallback;

	public VideoEnabledWebChromeClient(View nonVideoView, ViewGroup videoContainer) {
		mNonVideoView = nonVideoView;
		mVideoContainer = videoContainer;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		mToggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		mVideoView = view;
		mVideoViewCallback = callback;
		mNonVideoView.setVisibility(View.INVISIBLE);
		mVideoContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mVideoContainer.setVisibility(View.VISIBLE);
		if (mToggledFullscreenCallback != null) {
			mToggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		if (mVideoView == null) {
			return;
		}
		mVideoContainer.removeView(mVideoView);
		mNonVideoView.setVisibility(View.VISIBLE);
		if (mVideoViewCallback != null) {
			mVideoViewCallback.onCustomViewHidden();
		}
		mVideoView = null;
		mVideoViewCallback = null;
		if (mToggledFullscreenCallback != null) {
			mToggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	/**
	 * @return true si había un vídeo a pantalla completa y se ha cerrado
	 */
	public boolean onBackPressed() {
		if (mVideoView != null) {
			onHideCustomView();
			return true;
		}
		return false;
	}
}
