package es.galdaro.webwrapper;

import android.util.Log;

import java.io.File;
import java.util.HashMap;

import es.galdaro.webwrapper.compiler.CompileListener;
import es.galdaro.webwrapper.compiler.HtmlCompiler;
import es.galdaro.webwrapper.compiler.HtmlCompilerFactory;
import es.galdaro.webwrapper.compiler.TemplateNotFoundException;

/**
 * Punto de entrada del wrapper web: compila las plantillas de la carpeta de plantillas con el
 * compilador elegido en initInstance.
 */
public class WebWrapper {

    private static final String LOG_TAG = "WebWrapper";

    private static WebWrapper mInstance;

    private final HtmlCompiler mCompiler;
    private final String mTemplatesFolder;

    private WebWrapper(HtmlCompilerFactory.HtmlCompilerType type, String templatesFolder) {
        mCompiler = HtmlCompilerFactory.make(type);
        mTemplatesFolder = templatesFolder;
    }

    public static void initInstance(HtmlCompilerFactory.HtmlCompilerType type, String templatesFolder) {
        mInstance = new WebWrapper(type, templatesFolder);
    }

    public static WebWrapper getInstance() {
        return mInstance;
    }

    /**
     * Compila la plantilla "name" de la carpeta de plantillas con el modelo dado; el resultado
     * llega al listener en el hilo que llama.
     */
    public void compile(String name, HashMap<String, Object> model, CompileListener listener) {
        try {
            mCompiler.compile(mTemplatesFolder + File.separator + name, model, listener);
        } catch (TemplateNotFoundException e) {
            Log.e(LOG_TAG, "Plantilla no encontrada " + name, e);
        }
    }
}
