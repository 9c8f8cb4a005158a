/*
 * Builds an ObjectOverlay from the attributes of one SAX start-element event. Each attribute is
 * read by name and passed through LangUtils conversions into its matching setter. The region
 * coordinates are converted one by one and handed to setRegion together, with no try block, so
 * whatever LangUtils returns for a missing or malformed value goes straight in. Only the idart
 * list is guarded: parseArticlesId, inherited from PageItemMapper, may throw
 * NumberFormatException, which is logged and leaves the articles id unset while the overlay is
 * still returned.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.ObjectOverlay;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class ObjectOverlayXMLManualMapper extends PageItemMapper<ObjectOverlay, Attributes> {

    private static final String LOG_TAG = ObjectOverlayXMLManualMapper.class.getSimpleName();

    @Override
    public ObjectOverlay map(Attributes attr) {
        ObjectOverlay objOverlay = new ObjectOverlay();

        // Attributes.getValue returns null for an absent attribute; holding the results as boxed
        // Integer means nothing is unboxed in this method before setRegion receives them.
        Integer x = LangUtils.Integer.valueOf(attr.getValue("x"));
        Integer y = LangUtils.Integer.valueOf(attr.getValue("y"));
        Integer w = LangUtils.Integer.valueOf(attr.getValue("w"));
        Integer h = LangUtils.Integer.valueOf(attr.getValue("h"));
        objOverlay.setRegion(x,y,w,h);
        // Several fields use the two-argument LangUtils.Integer.valueOf with true, while x, y, w,
        // h and movable use the one-argument form; check LangUtils before swapping one for the
        // other.
        objOverlay.setId(LangUtils.Integer.valueOf(attr.getValue("id"),true));
        objOverlay.setSrc(attr.getValue("src"));
        objOverlay.setMovable(LangUtils.Integer.valueOf(attr.getValue("movable")));
        objOverlay.setShowfx(attr.getValue("showfx"));
        objOverlay.setShowfxtime(LangUtils.Integer.valueOf(attr.getValue("showfxtime"),true));
        objOverlay.setShowdelay(LangUtils.Integer.valueOf(attr.getValue("showdelay"),true));
        objOverlay.setHide(LangUtils.Integer.valueOf(attr.getValue("hide"),true));
        objOverlay.setHidedelay(LangUtils.Integer.valueOf(attr.getValue("hidedelay"),true));
        objOverlay.setHidefx(attr.getValue("hidefx"));
        objOverlay.setHidefxtime(LangUtils.Integer.valueOf(attr.getValue("hidefxtime"),true));

        try {
            objOverlay.setArticlesId(parseArticlesId(attr.getValue("idart")));
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "Embedded idart not valid: " + attr.getValue("idart"), exception);
        }

        return objOverlay;
    }
}
