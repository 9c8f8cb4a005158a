/*
 * Maps an embedded-object element's SAX attributes onto an Embeded. It reads the region, the idart
 * article ids, offx/offy, embededw/embededh, the src string and an id.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Embeded;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

/**
 * Mapper para Objetos Embebidos.
 */
public class EmbeddedXMLManualMapper extends PageItemMapper<Embeded, Attributes> {

    private static final String LOG_TAG = EmbeddedXMLManualMapper.class.getSimpleName();

    @Override
    public Embeded map(Attributes dataSource) {
        Embeded embeded = new Embeded();
        try {
            int x = Integer.valueOf(dataSource.getValue("x"));
            int y = Integer.valueOf(dataSource.getValue("y"));
            int w = Integer.valueOf(dataSource.getValue("w"));
            int h = Integer.valueOf(dataSource.getValue("h"));
            embeded.setRegion(x, y, w, h);
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "Embedded region not valid.", exception);
            // One bad or missing coordinate replaces the region with 0, 0, 0, 0, and the object is
            // still returned.
            embeded.setRegion(0, 0 , 0, 0);
        }
        try {
            // An empty idart stores null. A non-numeric part is logged and the ids stay unset.
            embeded.setArticlesId(parseArticlesId(dataSource.getValue("idart")));
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "Embedded idart not valid: " + dataSource.getValue("idart"), exception);
        }
        embeded.setOffx(LangUtils.Integer.valueOf(dataSource.getValue("offx")));
        embeded.setOffy(LangUtils.Integer.valueOf(dataSource.getValue("offy")));
        embeded.setEmbededw(LangUtils.Integer.valueOf(dataSource.getValue("embededw")));
        embeded.setEmbededh(LangUtils.Integer.valueOf(dataSource.getValue("embededh")));
        embeded.setSrc(dataSource.getValue("src"));
        // The id is given null as its default, where Audio passes 0, so here the fallback is no id
        // at all.
        embeded.setId(LangUtils.Integer.valueOfWithDefaultValue(dataSource.getValue("id"), null));

        return embeded;
    }
}
