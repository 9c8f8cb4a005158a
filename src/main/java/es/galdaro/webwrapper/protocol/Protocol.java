package es.galdaro.webwrapper.protocol;

import android.net.Uri;
import android.webkit.WebResourceResponse;

/**
 * Protocolo propio que resuelve las peticiones de su esquema
 */
public interface Protocol {

    boolean canResolve(String scheme);

    WebResourceResponse resolve(Uri url);
}
