/*
 * Shows an Htmwidget inline in a WebView and, after every finished page, hands a caller-supplied
 * script string to loadUrl. The VideoEnabledWebView reports found videos through onVideoFound. The
 * widget then tears the WebView down and puts a Video page item of the same id and size in its
 * place. Stopping is done by delayed main-looper tasks that pause the WebView and load an empty
 * asset page, posted twice with different delays. onRestart discards the WebView and builds a
 * fresh hidden one, so a later loadWeb loads the page again.
 */
package com.galdaro.visor.views.pageitems.htmwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.PageItemFactory;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.VideoEnabledWebChromeClient;
import com.galdaro.visor.views.VideoEnabledWebView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Htmwidget;
import com.galdaro.visor.xml.objects.PageItem;
import com.galdaro.visor.xml.objects.Video;

import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class HtmWidgetViewJSTrick extends HtmWidgetView implements VideoEnabledWebView.OnVideoFoundListener
{
    /**
     * Given to loadUrl unchanged after each finished page.
     */
    private String mJavascript;

    private WebView mWeb;
    private VideoEnabledWebChromeClient mWebChromeClient;
    public boolean mIsDestroyed;
    private boolean mFullScreen;

    public HtmWidgetViewJSTrick(Context context, Htmwidget pageItem, ViewPagerPage.ParentInfo parentInfo, String javascript) {
        super(context, pageItem, parentInfo);
        mJavascript = javascript;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override protected void initView(Context context) {
        super.initView(context);

        if (mPageItem.isTransparent()) {
            setBackgroundColor(Color.TRANSPARENT);
        }

        canSendVisitURL = false;

        createWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView() {
        final VideoEnabledWebView videoEnabledWebView = new VideoEnabledWebView(getContext());
        // Registering this view as listener routes found video URLs to onVideoFound.
        videoEnabledWebView.mVideoFoundListener = this;

        mWeb = videoEnabledWebView;
        mWeb.setLayoutParams(new PageItemView.LayoutParams(PageItemView.LayoutParams.MATCH_PARENT, PageItemView.LayoutParams.MATCH_PARENT));
        mWebChromeClient = new VideoEnabledWebChromeClient(this, IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo);
        mWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override public void toggledFullscreen(boolean fullscreen) {
                mFullScreen = fullscreen;

                if (fullscreen) {
                    IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo.setBackgroundColor(0xdd000000);
                    IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo.setClickable(true);
                    IPVDualPagerActivity.getInstance().mCurrentWebChromeClient = mWebChromeClient;
                } else {
                    if (mIsDestroyed) {
                        // The same stop is posted twice, after 100 ms and after 1500 ms.
                        stopWebView(100);
                        stopWebView(1500);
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

                // Runs on every page finish, after the visit event, including the empty page that
                // a stop loads. By then the visit flag is already cleared unless loadWeb armed it
                // again.
                view.loadUrl(mJavascript);
            }

        });

        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWeb.setVisibility(GONE);
        // A software layer makes the WebView draw without hardware acceleration.
        mWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (mPageItem.isTransparent()) {
            mWeb.setBackgroundColor(Color.TRANSPARENT);
        }

        // Index 0 makes the WebView the first child, so it is drawn behind any other children.
        addView(mWeb, 0);
    }

    @Override public void onTapConfirmed() {
        super.onTapConfirmed();

        loadWeb();
    }

    @Override protected void onAutoplay() {
        // Loading is deferred 50 ms on this view's message queue rather than run inside the
        // autoplay call.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loadWeb();
            }
        }, 50);
    }

    private void loadWeb() {
        if (NetworkUtils.isConnected() || mPageItem.isLocal()) {
            // mWeb stays null after onVideoFound has replaced it with a video item, so loading
            // then does nothing.
            if (mWeb != null) {
                canSendVisitURL = true;

                String webPath;
                if (mPageItem.isLocal()) {
                    String bigResFolder = VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder();
                    webPath = bigResFolder + mPageItem.getUrl();

                    if (IOUtils.existFile(webPath)) {
                        webPath = "file://" + webPath;
                    } else {
                        return;
                    }
                } else {
                    webPath = mPageItem.getUrl();
                }

                mWeb.setVisibility(VISIBLE);

                // There is no restarted flag in this class, so each call loads the URL again.
                mWeb.loadUrl(webPath);
            }
        }
    }

    @Override protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (!NetworkUtils.isConnected() && mPageItem.getAutoplay().intValue() != 0) {
            canvas.drawARGB(190, 0xcc, 0xcc, 0xcc);
        }

    }

    @Override protected void onDetachedFromWindow() {
        mIsDestroyed = true;

        if (mWeb != null && !mFullScreen) {
            // The WebView is not destroyed on detach. It is paused and blanked after 10 ms and
            // again after 1500 ms; a fullscreen one is left to the fullscreen callback instead.
            stopWebView(10);
            stopWebView(1500);
        }

        super.onDetachedFromWindow();
    }

    @Override protected void onNetworkDisconnected() {
        if (mWeb != null && mWeb.getVisibility() == VISIBLE) {
            // Only a loaded, visible widget is restarted. Autoplay items are invalidated so
            // dispatchDraw paints the offline overlay.
            restart();

            if (mPageItem.getAutoplay().intValue() != 0) {
                postInvalidate();
            }
        }
    }

    @Override protected void onRestart() {
        mIsDestroyed = true;

        // The posted stops capture this WebView instance, so they still run on it after it is
        // destroyed and replaced below.
        if (mWeb != null) {
            stopWebView(10);
            stopWebView(1500);

            // Remove the webview and recreate again
            removeAllViews();
            mWeb.destroy();
            mWeb = null;
        }

        // Runs whether or not a WebView existed, so a new hidden WebView is added as a child in
        // either case.
        createWebView();
    }

    @Override protected void onNetworkReEstablished() {
        if (mPageItem.getAutoplay().intValue() != 0) {
            loadWeb();
        }
    }

    void stopWebView(int time) {
        if (mWeb != null) {
            // The runnable acts on the WebView that is current when it is posted. It is posted
            // to the main looper, so it runs whether or not the WebView is still attached.
            final WebView web = mWeb;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // onPause is called through reflection. Any exception, from lookup, invoke
                        // or loadUrl, is only printed, and the steps after it are skipped.
                        Class webViewClass = Class.forName("android.webkit.WebView");
                        Method onPause = webViewClass.getMethod("onPause", (Class[]) null);

                        onPause.invoke(web, (Object[]) null);
                        // Loading the bundled empty page replaces whatever content the WebView was
                        // showing.
                        web.loadUrl("file:///android_asset/empty.html");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, time);
        }
    }

    @Override public void onVideoFound(String videoUrl) {
        // The zero-delay stop is queued on the main looper and runs after this method returns, on
        // the instance destroyed here.
        removeAllViews();
        stopWebView(0);
        mWeb.destroy();
        mWeb = null;

        // Construct video page item
        Video video = new Video();
        // The video sits at the widget's own origin and takes its width and height, so it fills
        // the space the WebView had.
        video.setRegion(0, 0, mPageItem.getWidth(), mPageItem.getHeight());
        video.setUrl(videoUrl);
        video.setId(mPageItem.getId());
        video.setStartFullScreen(false);
        // Autoplays at once from a remote URL, with controls and no icon, and does not start
        // fullscreen.
        video.setAutoplay(1);
        video.setLocal(false);
        video.setShowControls(true);
        video.setStartafter(0);
        video.setShowIcon(false);

        ArrayList<PageItem> items = new ArrayList<>(1);
        items.add(video);

        // The single video item becomes a child of this view, and autoplay is then started for
        // this view's children.
        PageItemFactory.addPageItems(this, items, mInfoAboutMe);
        startAutoplayChilds();
    }

}
