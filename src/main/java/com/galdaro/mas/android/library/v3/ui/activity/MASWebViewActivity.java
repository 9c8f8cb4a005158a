package com.galdaro.mas.android.library.v3.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galdaro.mas.android.library.R;

/**
 * Shows one web page, passed in through an intent extra, in a WebView with a small toolbar for
 * back, forward, reload and share. onCreate takes the URL from saved state after recreation and
 * from the intent otherwise. It then inflates the layout, looks up the views, configures the
 * WebView and loads the page before wiring the toolbar. onSaveInstanceState stores the URL again,
 * so a recreated activity reloads the same page. A nested client keeps navigation inside the
 * WebView and shows a progress bar while pages load.
 */
@SuppressWarnings("deprecation")
public class MASWebViewActivity extends Activity {

    // Interface declaration
    public interface initBundle {
        /**
         * Key for both the intent extra and the saved-state entry holding the URL to show.
         */
        String WEB_URL = "web_url";
    }

    // Views
    WebView webView;
    ImageView menuWebBackButton;
    ImageView menuWebForwardButton;
    ImageView menuRefresh;
    ImageView menuShare;
    ProgressBar loadingProgressBar;

    // The action bar view
    View webViewActionBar;


    // Extras
    String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            url = savedInstanceState.getString(initBundle.WEB_URL);
        } else {
            // On a fresh start the intent must carry extras, because getExtras() is null for an
            // intent without any.
            url = getIntent().getExtras().getString(initBundle.WEB_URL);
        }

        // Inflamos el view jeje
        setContentView(R.layout.activity_web_mas);

        // Must run after setContentView, because findViewById only finds views in the inflated
        // layout, and before any use of webView.
        injectViews();

        // Set before loadUrl so that the first page already triggers the progress-bar callbacks.
        webView.setWebViewClient(new SwAWebClient());

        // Configura el webView
        configureWebView();

        // Carga la URL en el webView
        webView.loadUrl(url);

        // Inicia listener de los distintos clicks
        setClickListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(initBundle.WEB_URL, url);
    }

    /**
     * Injects the views xml views
     */
    private void injectViews() {
        webView = (WebView) findViewById(R.id.mas_web_view);
        menuWebBackButton = (ImageView) findViewById(R.id.mas_menu_web_back);
        menuWebForwardButton = (ImageView) findViewById(R.id.mas_menu_web_forward);
        menuRefresh = (ImageView) findViewById(R.id.mas_menu_refresh);
        menuShare = (ImageView) findViewById(R.id.mas_menu_share);
        loadingProgressBar = (ProgressBar) findViewById(R.id.masWebLoadingProgressBar);
        webViewActionBar = (View) findViewById(R.id.masWebViewActionBar);
    }

    /**
     * Carga los listener de los distintos clicks
     */
    private void setClickListeners() {
        menuWebForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The canGoForward and canGoBack checks make a tap a no-op at either end of the
                // history.
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }

        });

        menuWebBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        menuRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        menuShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the url field, which holds the page the activity was opened with and is
                // not updated when the user follows links.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                intent.putExtra(android.content.Intent.EXTRA_TEXT, url);

                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    // When no app handles ACTION_SEND, the tap only writes a log entry.
                    Log.e("newsApp_Detail", "Error al enviar email: " + ex.getMessage());
                }
            }
        });

    }


    /**
     * Configura el WebView de la Aplicacion
     */
    private void configureWebView() {
        WebSettings localWebSettings = webView.getSettings();

        // Javascript
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Zoom
        makeMediumDefaultZoom(localWebSettings);
        // Zoom support is switched off, even though a default zoom level may be set just above on
        // older API levels.
        localWebSettings.setSupportZoom(false);

        // Access
        localWebSettings.setAllowFileAccess(true);
        setAllowContentAccess(localWebSettings);

        localWebSettings.setSupportMultipleWindows(false);
        // From API 16, pages loaded from file URLs may read neither other file URLs nor any other
        // origin, while general file access stays on.
        allowUniversalAccessWhereSupported(localWebSettings);

        // Database
        localWebSettings.setDomStorageEnabled(true);
        localWebSettings.setDatabaseEnabled(true);
        setDatabasePath(this, localWebSettings);

        // Cache
        localWebSettings.setAppCachePath(getApplicationContext().getDir("databases", 0).getPath());
        localWebSettings.setAppCacheEnabled(true);
        localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Personalization
        localWebSettings.setSaveFormData(false);
    }

    //TODO: Comprobar si realmente no existe el metodo en las versiones superiores a la 19!!!
    private void makeMediumDefaultZoom(WebSettings paramWebSettings) {
        if (Build.VERSION.SDK_INT < 19) {
            paramWebSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
    }

    @TargetApi(16)
    private static void allowUniversalAccessWhereSupported(WebSettings paramWebSettings) {
        if (Build.VERSION.SDK_INT >= 16) {
            paramWebSettings.setAllowFileAccessFromFileURLs(false);
            paramWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    private void setDatabasePath(Context paramContext, android.webkit.WebSettings paramWebSettings) {
        if (Build.VERSION.SDK_INT < 19) {
            paramWebSettings.setDatabasePath(paramContext.getApplicationContext().getDir("databases", 0).getPath());
        }
    }

    private void setAllowContentAccess(android.webkit.WebSettings paramWebSettings) {
        if (Build.VERSION.SDK_INT >= 11) {
            paramWebSettings.setAllowContentAccess(true);
        }
    }


    // Init WebViewClient
    private class SwAWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself instead of passing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap facIcon) {
            // Shown on every page start, including redirects and back or forward moves, and hidden
            // again in onPageFinished.
            loadingProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

}
