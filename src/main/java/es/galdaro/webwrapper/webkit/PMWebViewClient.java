/*
 * WebViewClient that routes requests through a ProtocolCollection. addProtocol registers scheme
 * handlers. shouldInterceptRequest serves any response they produce and otherwise falls back to
 * the default. shouldOverrideUrlLoading reports each navigation to an optional listener as custom
 * or standard, by scheme.
 */
package es.galdaro.webwrapper.webkit;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import es.galdaro.webwrapper.protocol.Protocol;
import es.galdaro.webwrapper.protocol.ProtocolCollection;

public class PMWebViewClient extends WebViewClient {

    ProtocolCollection protocolCollection = new ProtocolCollection();

    public void addProtocol(Protocol protocol){
        protocolCollection.addProtocol(protocol);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Always false, so the WebView still loads every URL itself; the listener is only told
        // which kind it was.
        boolean override = false;

        if(!protocolCollection.containsProtocol(url)) {
            if(mPMWebViewClientListener != null)
                mPMWebViewClientListener.onLoadStandardProtocol(url);
        }else {
            if(mPMWebViewClientListener != null)
                mPMWebViewClientListener.onLoadCustomProtocol(url);
        }

        return override;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        Uri uri = Uri.parse(url);

        WebResourceResponse response = protocolCollection.resolve(uri);

        // Null means no protocol produced a response, so the superclass default handles the
        // request.
        if(response == null) {
            response = super.shouldInterceptRequest(view, url);
        }

        return response;
    }

    /**
     * Optional; while null, navigations are not reported.
     */
    PMWebViewClientListener mPMWebViewClientListener;

    public interface PMWebViewClientListener{
        void onLoadCustomProtocol(String url);
        void onLoadStandardProtocol(String url);
    }

    public void setmPMWebViewClientListener(PMWebViewClientListener mPMWebViewClientListener) {
        this.mPMWebViewClientListener = mPMWebViewClientListener;
    }
}
