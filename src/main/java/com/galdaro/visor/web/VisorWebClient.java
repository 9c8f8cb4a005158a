/*
 * Intercepts link navigation in a WebView: http and https links open in WebActivity, and every
 * other scheme falls back to the parent client's handling.
 */
package com.galdaro.visor.web;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.galdaro.visor.activities.WebActivity;

import es.galdaro.webwrapper.webkit.PMWebViewClient;

/**
 * Cliente web
 */
public class VisorWebClient extends PMWebViewClient {
    /**
     * Private members
     */
    private Context context;

    
    /**
     * Constructor
     */
    public VisorWebClient(Context context) {
        this.context = context;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Defaults to true, so after the activity is launched the WebView does not load the link
        // itself.
        boolean result = true;
        // Para las web (http y https abrimos el webActivity para poder navegar con las
        // flechas)
        if (url.startsWith("https") || url.startsWith("http")) {
            Intent intent = new Intent(context, WebActivity.class);
            // The URL is passed as both uri_web and uri_name, with autoscale and fromcustombutton
            // set to true.
            intent.putExtra("fromcustombutton", true)
                    .putExtra("uri_web", url).putExtra("autoscale", true)
                    .putExtra("uri_name", url);

            context.startActivity(intent);
        }
        else {
            result = super.shouldOverrideUrlLoading(view, url);
        }

        return result;
    }
}
