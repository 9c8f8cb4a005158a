/*
 * Maps a widget element's SAX attributes onto an Htmwidget. It parses the region and idart as the
 * other page-item mappers do, then reads the id, the local and transparent flags, the url, and the
 * startafter and autoplay values.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Htmwidget;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class HtmWidgetXMLManualMapper extends PageItemMapper<Htmwidget, Attributes> {

    private static final String LOG_TAG = HtmWidgetXMLManualMapper.class.getSimpleName();

    @Override
    public Htmwidget map(Attributes dataSource) {
        Htmwidget htmWidget = new Htmwidget();
        try {
            int x = Integer.valueOf(dataSource.getValue("x"));
            int y = Integer.valueOf(dataSource.getValue("y"));
            int w = Integer.valueOf(dataSource.getValue("w"));
            int h = Integer.valueOf(dataSource.getValue("h"));
            htmWidget.setRegion(x, y, w, h);
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "HtmWidget region not valid.", exception);
            // A zero region is the fallback when any of x, y, w or h fails, so the widget is still
            // returned.
            htmWidget.setRegion(0, 0, 0, 0);
        }
        try {
            // "5" becomes {5} and an empty idart stores null. A bad list is logged and the setter
            // is skipped.
            htmWidget.setArticlesId(parseArticlesId(dataSource.getValue("idart")));
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "HtmWidget idart not valid: " + dataSource.getValue("idart"), exception);
        }
        // Null is passed as the default id here.
        htmWidget.setId(LangUtils.Integer.valueOfWithDefaultValue(dataSource.getValue("id"), null));
        htmWidget.setLocal(LangUtils.Boolean.valueOf(dataSource.getValue("local")));
        htmWidget.setTransparent(LangUtils.Boolean.valueOf(dataSource.getValue("transparent")));
        // The url is stored unchanged and is null when the attribute is absent.
        htmWidget.setUrl(dataSource.getValue("url"));
        htmWidget.setStartafter(LangUtils.Integer.valueOf(dataSource.getValue("startafter")));
        htmWidget.setAutoplay(LangUtils.Integer.valueOf(dataSource.getValue("autoplay")));

        return htmWidget;
    }
}
