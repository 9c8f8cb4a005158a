package es.galdaro.webwrapper.webbridge;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.webkit.WebView;

/**
 * Base que nos permite crear un nexo entre el HTML y la capa Java de Android a través de JavaScript estableciendo una
 * interfaz de acceso a la capa Android desde JavaScript y llamar a JavaScript desde la capa Android.
 *
 */
public class BaseWrapperBridge implements WrapperBridge{

    private static final String INTERFACE_NAME = "wrapperBridgeAndroid";
    private static final String JAVASCRIPT_EVALUATE = "javascript:EXPRESION;";

    private WebView webView;
    BaseJavaScriptInterface javaScriptInterface;

    /**
     * The page reaches the interface object through the global name wrapperBridgeAndroid.
     */
    @SuppressLint("JavascriptInterface")
    public BaseWrapperBridge(WebView webView, BaseJavaScriptInterface javaScriptInterface) {

        this.webView = webView;
        this.javaScriptInterface = javaScriptInterface;


        webView.addJavascriptInterface(javaScriptInterface, INTERFACE_NAME);
    }

    @Override
    public void onDestroy() {

        unRegisterHtmlCallback();

        // Must use the same name given to addJavascriptInterface, or the object stays exposed to
        // the page.
        webView.removeJavascriptInterface(INTERFACE_NAME);
    }

    @Override
    public void registerHtmlCallback(BaseWebViewProvider callback) {

    }

    @Override
    public void unRegisterHtmlCallback() {

    }

    @Override
    public void evaluteJavaScriptExpression(String expression) {

        // The expression is inserted verbatim into the URL, e.g. "init()" becomes
        // "javascript:init();".
        String javascript = JAVASCRIPT_EVALUATE.replace("EXPRESION", expression);

        loadUrl(javascript);
    }


    /**
     * Safe to call from any thread. Off the main thread the load is only queued, so this returns
     * before the URL loads.
     */
    @Override
    public void loadUrl(final String url) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // If we're on the main thread, let's load the URL immediately.
            webView.loadUrl(url);
        } else {
            // Post loading a URL on the thread that WebView is using. Otherwise,
            // we'll get a CalledFromWrongThreadException.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }


}
