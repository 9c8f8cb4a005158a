/*
 * Creates a Slide holding the fsze and src strings plus the articles id list parsed from idart by
 * the inherited parseArticlesId.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Slide;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class SlideXMLManualMapper extends PageItemMapper<Slide, Attributes> {

    private static final String LOG_TAG = SlideXMLManualMapper.class.getSimpleName();

    @Override
    public Slide map(Attributes attr) {
        Slide slide = new Slide();

        slide.setFsze(attr.getValue("fsze"));
        slide.setSrc(attr.getValue("src"));

        // A NumberFormatException from idart is logged and swallowed, so the slide is still
        // returned with fsze and src set and the articles id left unset.
        try {
            slide.setArticlesId(parseArticlesId(attr.getValue("idart")));
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "Embedded idart not valid: " + attr.getValue("idart"), exception);
        }

        return slide;
    }
}
