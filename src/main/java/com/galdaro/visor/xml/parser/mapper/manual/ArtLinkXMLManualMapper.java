/*
 * Builds an ArtLink from one element's SAX attributes. It copies href, id and the four edge
 * strings b, l, r and t as given, and sets a show-icon flag.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.ArtLink;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class ArtLinkXMLManualMapper extends PageItemMapper<ArtLink, Attributes> {

    private final static String LOG_TAG = ButtonXMLManualMapper.class.getSimpleName();

    @Override
    public ArtLink map(Attributes attr) {
        ArtLink artlink = new ArtLink();
        artlink.sethRef(attr.getValue("href"));
        artlink.setId(attr.getValue("id"));

        String showIcon = attr.getValue("showicon");
        // Only the exact string "1" turns the icon on, so a missing attribute or a value such as
        // "true" gives false.
        artlink.setShowIcon((showIcon != null && showIcon.equals("1")));
        artlink.setB(attr.getValue("b"));
        artlink.setL(attr.getValue("l"));
        artlink.setR(attr.getValue("r"));
        artlink.setT(attr.getValue("t"));
        try {
            // Article ids are parsed from the same "id" attribute as a comma list, so "4, 9"
            // becomes {4, 9}. A non-numeric part is logged and leaves the ids unset.
            artlink.setArticlesId(parseArticlesId(attr.getValue("id")));
        } catch (NumberFormatException e) {
            LogUtils.wtf(LOG_TAG, "Button idart not valid: " + attr.getValue("idart"), e);
        }
        return artlink;
    }
}
