/*
 * Builds JavaScript calls that hand a message to the page's
 * WebViewJavascriptBridge._handleMessageFromObjC. The handler name and data go into a JSON-style
 * object, and that object becomes a single-quoted argument, so escaping runs twice: first for
 * double quotes inside the JSON, then for single quotes around it.
 */
package es.galdaro.webwrapper.webbridge;

public class WebViewJavascriptBridge {

    private static final String JAVASCRIPT_FUNCTION = "WebViewJavascriptBridge._handleMessageFromObjC('%s');";
    private static final String JAVASCRIPT_MESSAGE = "{\"data\":\"%s\",\"handlerName\":\"%s\"}";

    /**
     * Data is left empty, so the message reads {"data":"","handlerName":...}.
     */
    public static String callHandler(String handlerName){

        String message = String.format(JAVASCRIPT_MESSAGE, "", escape(handlerName, '"'));

        // Example: handler a"b becomes a\"b in the JSON, then a\\"b here; the JavaScript literal
        // decodes back to a\"b for the JSON.
        String functionCall = String.format(JAVASCRIPT_FUNCTION, escape(message, '\''));
        return functionCall;
    }

    public static String callHandler(String handlerName, String data){

        String message = String.format(JAVASCRIPT_MESSAGE, escape(data, '"'), escape(handlerName, '"'));

        String functionCall = String.format(JAVASCRIPT_FUNCTION, escape(message, '\''));
        return functionCall;
    }

    private static String escape(String value, char quote){
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == quote) {
                builder.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
