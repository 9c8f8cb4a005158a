/*
 * Maps a 360-view element's SAX attributes onto a new View360: the region from boxed x, y, w, h
 * values, then the autoplay, startafter, delayms, loop and angle settings, all through LangUtils
 * converters with no exception handling here.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.View360;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class View360XMLManualMapper implements Mapper<View360, Attributes> {

    @Override
    public View360 map(Attributes attr) {
        View360 view360 = new View360();

        // Held as boxed Integers and passed straight to setRegion, so no unboxing happens in this
        // method whatever the converter returns.
        Integer x = LangUtils.Integer.valueOf(attr.getValue("x"));
        Integer y = LangUtils.Integer.valueOf(attr.getValue("y"));
        Integer w = LangUtils.Integer.valueOf(attr.getValue("w"));
        Integer h = LangUtils.Integer.valueOf(attr.getValue("h"));
        view360.setRegion(x,y,w,h);
        view360.setAutoplay(LangUtils.Integer.valueOf(attr.getValue("autoplay")));
        view360.setStartafter(LangUtils.Integer.valueOf(attr.getValue("startafter")));
        view360.setDelayms(LangUtils.Integer.valueOf(attr.getValue("delayms")));
        view360.setLoop(LangUtils.Boolean.valueOf(attr.getValue("loop")));
        view360.setAngle(LangUtils.Integer.valueOf(attr.getValue("angle")));

        return view360;
    }
}
