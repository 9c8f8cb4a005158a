/*
 * Maps a strip element's SAX attributes onto a new Strip, converting numeric fields through
 * LangUtils and copying src, direction and disposition as strings. The idart list is parsed last,
 * and its failure is logged without stopping the mapping.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Strip;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class StripXMLManualMapper extends PageItemMapper<Strip, Attributes> {

    private static final String LOG_TAG = StripXMLManualMapper.class.getSimpleName();

    @Override
    public Strip map(Attributes attr) {
        Strip strip = new Strip();

        // id passes an explicit fallback of 0 through valueOfWithDefaultValue instead of the plain
        // converter; Video does the same.
        strip.setId(LangUtils.Integer.valueOfWithDefaultValue(attr.getValue("id"), 0));
        strip.setAutoplay(LangUtils.Integer.valueOf(attr.getValue("autoplay")));
        strip.setStartafter(LangUtils.Integer.valueOf(attr.getValue("startafter")));
        strip.setDelayms(LangUtils.Integer.valueOf(attr.getValue("delayms")));
        strip.setStep(LangUtils.Integer.valueOf(attr.getValue("step")));
        strip.setSrc(attr.getValue("src"));
        strip.setDirection(attr.getValue("direction"));
        strip.setDisposition(attr.getValue("disposition"));
        strip.setDimension(LangUtils.Integer.valueOf(attr.getValue("dimension")));
        // distX and distY are read with a capital X and Y, and SAX attribute names are matched
        // case-sensitively, so the XML must use that exact spelling.
        strip.setDistX(LangUtils.Integer.valueOf(attr.getValue("distX")));
        strip.setDistY(LangUtils.Integer.valueOf(attr.getValue("distY")));

        try {
            strip.setArticlesId(parseArticlesId(attr.getValue("idart")));
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "Strip idart not valid: " + attr.getValue("idart"), exception);
        }

        return strip;
    }
}
