/*
 * Keeps registered Protocol handlers in order and matches URL schemes against them:
 * containsProtocol reports whether any handler accepts a string's scheme, and resolve asks each
 * accepting handler for a WebResourceResponse.
 */
package es.galdaro.webwrapper.protocol;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.util.ArrayList;
import java.util.List;

public class ProtocolCollection {

    private final List<Protocol> protocols = new ArrayList<>();

    public void addProtocol(Protocol protocol){
        protocols.add(protocol);
    }

    public boolean containsProtocol(String protocol){
        // Only the scheme is compared; a string with no scheme gives a null scheme to canResolve.
        Uri url = Uri.parse(protocol);

        boolean isCustomProtocol = false;

        for(Protocol sProtocol : protocols){
            if(sProtocol.canResolve(url.getScheme())){
                isCustomProtocol = true;
                break;
            }
        }

        return isCustomProtocol;
    }

    public WebResourceResponse resolve(Uri url){

        WebResourceResponse resource = null;

        // the last protocol able to resolve the scheme wins
        for(Protocol sProtocol : protocols){
            if(sProtocol.canResolve(url.getScheme())){
                resource = sProtocol.resolve(url);
            }
        }

        // Null when no protocol accepts the scheme, and also when the last accepting one returns
        // null, even if an earlier one returned a response.
        return resource;
    }
}
