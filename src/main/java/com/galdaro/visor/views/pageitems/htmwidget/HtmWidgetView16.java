/*
 * Shows an Htmwidget inline in a WebView that stays hidden until a tap or autoplay loads it.
 * Fullscreen video is routed into the reader's shared full-video layout. Loading arms the base
 * class's VISITURL event, which the WebViewClient sends when a page finishes. A disconnect while
 * visible calls restart. onRestart reloads the page and sets mWasRestarted, after which loadWeb
 * only shows the view and does not load a URL. Detaching destroys the WebView unless it is
 * fullscreen; in that case the page is reloaded when fullscreen ends.
 */
package com.galdaro.visor.views.pageitems.htmwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.VideoEnabledWebChromeClient;
import com.galdaro.visor.views.VideoEnabledWebView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Htmwidget;

@SuppressLint("ViewConstructor")
public class HtmWidgetView16 extends HtmWidgetView
{

    private WebView mWeb;
    private VideoEnabledWebChromeClient mWebChromeClient;
    /**
     * Set once stopWebView has reloaded the page and never cleared here. While true, loadWeb makes
     * the WebView visible without calling loadUrl.
     */
    private boolean mWasRestarted;
    public boolean mIsDestroyed;
    /**
     * Mirrors the chrome client's fullscreen state so that detaching does not destroy a WebView
     * whose video is still shown fullscreen.
     */
    private boolean mFullScreen;

    public HtmWidgetView16(Context context, Htmwidget pageItem, ViewPagerPage.ParentInfo parentInfo) {
        super(context, pageItem, parentInfo);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override protected void initView(Context context) {
        super.initView(context);

        if (mPageItem.isTransparent()) {
            setBackgroundColor(Color.TRANSPARENT);
        }

        // Nothing is loaded yet, so no visit event may be sent until loadWeb arms it.
        canSendVisitURL = false;

        createWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView() {
        mWeb = new VideoEnabledWebView(getContext());
        mWeb.setLayoutParams(new PageItemView.LayoutParams(PageItemView.LayoutParams.MATCH_PARENT, PageItemView.LayoutParams.MATCH_PARENT));
        // The chrome client hosts fullscreen video in the activity's full-video layout. The
        // callback below keeps that layout and the activity's current-client field in step with
        // the fullscreen state.
        mWebChromeClient = new VideoEnabledWebChromeClient(this, IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo);
        mWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                mFullScreen = fullscreen;

                if (fullscreen) {
                    IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo.setBackgroundColor(0xdd000000);
                    IPVDualPagerActivity.getInstance().mCurrentWebChromeClient = mWebChromeClient;
                    IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo.setClickable(true);
                } else {
                    // mIsDestroyed is set by detach or restart. If either happened during
                    // fullscreen, the page is reloaded here on exit.
                    if (mIsDestroyed) {
                        stopWebView();
                    }

                    IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo.setBackgroundColor(Color.TRANSPARENT);
                    IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo.setClickable(false);
                    IPVDualPagerActivity.getInstance().mCurrentWebChromeClient = null;
                }
            }
        });
        mWeb.setWebChromeClient(mWebChromeClient);

        mWeb.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                createAndSendVisitURL();
            }

        });

        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Hidden until loadWeb gets as far as a valid path, so an unloaded widget shows only its
        // background.
        mWeb.setVisibility(GONE);
        mWeb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                PubCtx pubCtx = VisorApp.getContext().getPubCtx();
                VisorApp.getContext().getIssueCtx();
                VisorMASHelper.sendHtmlWidget(pubCtx, mPageItem);
                // The listener removes itself, so the widget event is sent on the first touch
                // only. Returning false lets the WebView still handle that touch.
                mWeb.setOnTouchListener(null);
                return false;
            }
        });

        if (mPageItem.isTransparent()) {
            mWeb.setBackgroundColor(Color.TRANSPARENT);
        }

        addView(mWeb);
    }

    @Override public void onTapConfirmed() {
        super.onTapConfirmed();

        loadWeb();
    }

    @Override protected void onAutoplay() {
        loadWeb();
    }

    @SuppressLint("NewApi")
    private void loadWeb() {
        // Local items load even offline. Remote items need a connection; otherwise nothing
        // changes.
        if (NetworkUtils.isConnected() || mPageItem.isLocal()) {
            canSendVisitURL = true;

            String webPath;
            if (mPageItem.isLocal()) {
                String bigResFolder = VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder();
                // Plain string concatenation with no separator inserted between folder and url.
                webPath = bigResFolder + mPageItem.getUrl();

                if (IOUtils.existFile(webPath)) {
                    webPath = "file://" + webPath;
                } else {
                    // A missing local file leaves the WebView hidden, while canSendVisitURL stays
                    // armed.
                    return;
                }
            } else {
                webPath = mPageItem.getUrl();
            }

            mWeb.setVisibility(VISIBLE);

            if (!mWasRestarted) {
                mWeb.loadUrl(webPath);
            }
        }
    }

    @Override protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Offline, an autoplay item is covered with a translucent grey layer at alpha 190 of 255.
        if (!NetworkUtils.isConnected() && mPageItem.getAutoplay().intValue() != 0) {
            canvas.drawARGB(190, 0xcc, 0xcc, 0xcc);
        }

    }

    @Override protected void onDetachedFromWindow() {
        mIsDestroyed = true;

        // A fullscreen WebView is left alive here; the fullscreen callback deals with it when
        // fullscreen ends.
        if (mWeb != null && !mFullScreen) {
            mWeb.destroy();
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onNetworkDisconnected() {
        // Only a loaded, visible widget is restarted. Autoplay items are then redrawn so
        // dispatchDraw adds the offline overlay.
        if (mWeb.getVisibility() == VISIBLE) {
            restart();

            if (mPageItem.getAutoplay().intValue() != 0) {
                postInvalidate();
            }
        }
    }

    @Override protected void onRestart() {
        mIsDestroyed = true;

        if (mWeb != null) {
            stopWebView();
        }
    }

    @Override protected void onNetworkReEstablished() {
        if (mPageItem.getAutoplay().intValue() != 0) {
            loadWeb();
        }
    }

    @SuppressLint("NewApi")
    void stopWebView() {
        if (mWeb != null) {
            // From here on, loadWeb only shows the WebView. reload refreshes the current page in
            // place.
            mWasRestarted = true;
            mWeb.reload();
        }
    }

    @Override public boolean isAbleToScrollVertically(float x, float y, float deltaY, int pointerCount) {
        // True only when the point lies inside the WebView's bounds and the WebView can scroll in
        // the delta's direction; the delta is truncated to int for that check.
        return x >= mWeb.getLeft() && x < mWeb.getRight() && (y >= mWeb.getTop() && y < mWeb.getBottom())
                && ((deltaY < 0 && mWeb.canScrollVertically((int) deltaY)) || (deltaY > 0 && mWeb.canScrollVertically((int) deltaY)));
    }

    @Override public boolean isAbleToScrollHorizontally(float x, float y, float deltaX, int pointerCount) {
        return x >= mWeb.getLeft() && x < mWeb.getRight() && (y >= mWeb.getTop() && y < mWeb.getBottom())
                && ((deltaX < 0 && mWeb.canScrollHorizontally((int) deltaX)) || (deltaX > 0 && mWeb.canScrollHorizontally((int) deltaX)));
    }

}
