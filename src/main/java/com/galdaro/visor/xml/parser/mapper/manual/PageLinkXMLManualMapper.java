/*
 * Builds a PageLink from one element's SAX attributes. The region is parsed with the JDK
 * Integer.valueOf, which throws NumberFormatException for a null or non-numeric string, so one
 * missing or bad coordinate replaces the whole region with 0,0,0,0. An idart failure is logged and
 * skipped, and the icon centering call comes last.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.PageLink;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class PageLinkXMLManualMapper extends PageItemMapper<PageLink, Attributes> {

    private static final String LOG_TAG = PageLinkXMLManualMapper.class.getSimpleName();

    @Override
    public PageLink map(Attributes attr) {
        PageLink pagLink = new PageLink();
        pagLink.setId(LangUtils.Integer.valueOf(attr.getValue("id")));

        // All four values are parsed before setRegion runs, so the region is either fully from the
        // XML or fully zero; for example x="10" y="20" w="abc" h="5" fails on w and yields
        // 0,0,0,0.
        try {
            int x = Integer.valueOf(attr.getValue("x"));
            int y = Integer.valueOf(attr.getValue("y"));
            int w = Integer.valueOf(attr.getValue("w"));
            int h = Integer.valueOf(attr.getValue("h"));
            pagLink.setRegion(x, y, w, h);
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "PageLink region not valid.", exception);
            pagLink.setRegion(0, 0, 0, 0);
        }

        try {
            pagLink.setArticlesId(parseArticlesId(attr.getValue("idart")));
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "PageLink idart not valid: " + attr.getValue("idart"), exception);
        }

        pagLink.setItemid(LangUtils.Integer.valueOf(attr.getValue("itemid")));
        pagLink.setPageId(LangUtils.Integer.valueOf(attr.getValue("pagid")));
        pagLink.setShowIcon(LangUtils.Boolean.valueOf(attr.getValue("showicon")));
        pagLink.setIconpos(LangUtils.Integer.valueOf(attr.getValue("iconpos")));
        // Runs after the region and iconpos have both been assigned.
        pagLink.centerIconIfRegionSamllerThanMin();

        return pagLink;
    }
}
