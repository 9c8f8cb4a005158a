/*
 * Contract for compiling a template file with named values and delivering the HTML to a listener.
 */
package es.galdaro.webwrapper.compiler;

import java.util.Map;

/**
 * Compilador de plantillas HTML
 */
public interface HtmlCompiler {

    void compile(String templateFile, Map<String, Object> scopes, CompileListener listener)
            throws TemplateNotFoundException;
}
