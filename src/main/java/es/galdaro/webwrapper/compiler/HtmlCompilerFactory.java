package es.galdaro.webwrapper.compiler;

/**
 * Factoria de compiladores HTML que nos permite crear diferentes tipos de compiladores HTML
 */
public class HtmlCompilerFactory {

    /**
     * Every type, including any value not listed, yields a MustacheCompiler; a null type throws
     * NullPointerException from the switch.
     */
    public static HtmlCompiler make(HtmlCompilerType type){

        HtmlCompiler compiler;

        switch (type){
            case MUSTACHE:
                compiler = new MustacheCompiler();
                break;
            default:
                compiler = new MustacheCompiler();
        }

        return compiler;
    }

    public enum HtmlCompilerType{
        MUSTACHE
    }
}
