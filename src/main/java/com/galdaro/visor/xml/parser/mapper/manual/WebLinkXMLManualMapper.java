/*
 * Builds a WebLink from one element's SAX attributes with the same region and idart handling as
 * the PageLink and Video mappers. A missing or non-numeric coordinate resets the region to
 * 0,0,0,0, and an idart parse error is logged and skipped. local and href are set after the icon
 * centering call, which itself runs once region and iconpos are assigned.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.WebLink;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class WebLinkXMLManualMapper extends PageItemMapper<WebLink, Attributes> {

    private static final String LOG_TAG = WebLinkXMLManualMapper.class.getSimpleName();

    @Override
    public WebLink map(Attributes attr) {
        WebLink webLink = new WebLink();

        webLink.setId(LangUtils.Integer.valueOf(attr.getValue("id")));

        try {
            int x = Integer.valueOf(attr.getValue("x"));
            int y = Integer.valueOf(attr.getValue("y"));
            int w = Integer.valueOf(attr.getValue("w"));
            int h = Integer.valueOf(attr.getValue("h"));
            webLink.setRegion(x, y, w, h);
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "WebLink region not valid.", exception);
            // Setting an explicit zero region keeps the link usable by later steps, such as the
            // icon centering call, even when the XML coordinates are bad.
            webLink.setRegion(0, 0, 0, 0);
        }

        try {
            webLink.setArticlesId(parseArticlesId(attr.getValue("idart")));
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "WebLink idart not valid: " + attr.getValue("idart"), exception);
        }

        // showicon is the only Boolean in these mappers read with the two-argument form, passing
        // true, whereas PageLink reads the same attribute with the one-argument form.
        webLink.setShowIcon(LangUtils.Boolean.valueOf(attr.getValue("showicon"), true));
        webLink.setIconpos(LangUtils.Integer.valueOf(attr.getValue("iconpos")));
        webLink.centerIconIfRegionSamllerThanMin();
        webLink.setLocal(LangUtils.Boolean.valueOf(attr.getValue("local")));
        webLink.setHref(attr.getValue("href"));

        return webLink;
    }
}
