package es.galdaro.webwrapper.webbridge;

/**
 * Base de los objetos que se exponen a JavaScript con addJavascriptInterface
 */
public class BaseJavaScriptInterface {

    public BaseJavaScriptInterface() {
    }
}
