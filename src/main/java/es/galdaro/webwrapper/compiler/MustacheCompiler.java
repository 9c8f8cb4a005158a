package es.galdaro.webwrapper.compiler;

import android.os.Handler;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Compilador HTML que nos permite compilar una plantilla con el sistema de plantillas
 * Mustache https://mustache.github.io/
 */
public class MustacheCompiler implements HtmlCompiler{

    // Raiz "/" (el directorio de trabajo en Android): las plantillas llegan con ruta absoluta y
    // mustache.java rechaza los ficheros fuera de su raiz.
    MustacheFactory mustacheFactory = new DefaultMustacheFactory(new File("/"));

    @Override
    public void compile(final String templateFile, final Map<String, Object> scopes, final CompileListener mListener)
            throws TemplateNotFoundException {

        // new Handler() binds to the calling thread's Looper, so compile must be called on a
        // thread with a Looper; the listener then runs on that thread.
        if (!new File(templateFile).exists()) {
            throw new TemplateNotFoundException("No existe la plantilla "+templateFile);
        }

        final Handler mHandler = new Handler();

        new Thread(new Runnable(){
            @Override
            public void run() {

                Mustache mustache = null;
                try {
                    mustache = makeTemplate(templateFile);
                } catch (TemplateNotFoundException e) {
                    e.printStackTrace();
                }
                // If the template disappears after the check in compile, the worker thread ends
                // here and the listener is never called, so callers get no completion signal.
                if (mustache == null) {
                    return;
                }
                final Writer writer = new StringWriter();
                mustache.execute(writer, scopes);

                // Rendering happens off the calling thread; only delivering the result goes back
                // through the Handler.
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        mListener.onCompileFinish(writer.toString());
                    }
                });

            }
        }).start();
    }

    private Mustache makeTemplate(String templateFile) throws TemplateNotFoundException {

        //let's check if exists the template
        File file = new File(templateFile);
        if(!file.exists()){
            throw new TemplateNotFoundException("No existe la plantilla "+templateFile);
        }

        return mustacheFactory.compile(templateFile);
    }


}
