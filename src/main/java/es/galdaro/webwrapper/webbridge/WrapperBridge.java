package es.galdaro.webwrapper.webbridge;

/**
 * Nexo entre el HTML y la capa Java
 */
public interface WrapperBridge {

    void onDestroy();

    void registerHtmlCallback(BaseWebViewProvider callback);

    void unRegisterHtmlCallback();

    void evaluteJavaScriptExpression(String expression);

    void loadUrl(String url);
}
