package es.galdaro.webwrapper.compiler;

/**
 * Recibe el HTML compilado de una plantilla
 */
public interface CompileListener {

    void onCompileFinish(String htmlCompiled);
}
