/*
 * Exposes two methods to page JavaScript and forwards each call unchanged to the LoginWebProvider
 * given at construction, which does the actual handling.
 */
package com.galdaro.visor.web;

import android.webkit.JavascriptInterface;

import es.galdaro.webwrapper.webbridge.BaseJavaScriptInterface;
import es.galdaro.webwrapper.webbridge.BaseWebViewProvider;

public class LoginJSInterface extends BaseJavaScriptInterface {

    /**
     * Set once in the constructor; if it is null, every bridge call throws a NullPointerException.
     */
    LoginWebProvider loginWebProvider;
    
    public interface LoginWebProvider extends BaseWebViewProvider {
        void jsHandler(String methodName, String parameter);
        void onLoadFinished();
    }
    
    public LoginJSInterface(LoginWebProvider newsDetailWebProvider) {
        super();
        loginWebProvider = newsDetailWebProvider;
    }
    
    @JavascriptInterface
    public void onLoadFinished() {
        loginWebProvider.onLoadFinished();
    }
    
    /**
     * The method name and parameter pass through as raw strings, so any dispatch on them happens
     * in the provider.
     */
    @JavascriptInterface
    public void jsHandler(String methodName, String parameter) {
        loginWebProvider.jsHandler(methodName, parameter);
    }
}
