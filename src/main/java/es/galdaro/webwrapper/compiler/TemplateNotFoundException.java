/*
 * Checked exception for a missing template file; its constructors pass a message, a cause, or both
 * to Exception.
 */
package es.galdaro.webwrapper.compiler;

public class TemplateNotFoundException extends Exception{

    public TemplateNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    public TemplateNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TemplateNotFoundException(Throwable throwable) {
        super(throwable);
    }
}
