/*
 * Constructor takes a Context and a WebView and keeps no state.
 */
package es.galdaro.webwrapper.utils;

import android.content.Context;
import android.webkit.WebView;

public class WebViewSettings {

    public WebViewSettings(Context context, WebView webView){

    }
}
