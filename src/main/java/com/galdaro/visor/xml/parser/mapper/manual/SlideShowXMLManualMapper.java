/*
 * Builds a SlideShow from SAX attributes with no exception handling of its own. Every numeric,
 * boolean and character value goes through LangUtils converters, so a bad value is handled however
 * those converters handle it, not by a zero fallback. It implements Mapper directly and reads no
 * idart attribute.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.SlideShow;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class SlideShowXMLManualMapper implements Mapper<SlideShow, Attributes> {

    @Override
    public SlideShow map(Attributes attr) {
        SlideShow slideShow = new SlideShow();

        Integer x = LangUtils.Integer.valueOf(attr.getValue("x"));
        Integer y = LangUtils.Integer.valueOf(attr.getValue("y"));
        Integer w = LangUtils.Integer.valueOf(attr.getValue("w"));
        Integer h = LangUtils.Integer.valueOf(attr.getValue("h"));
        slideShow.setRegion(x,y,w,h);
        slideShow.setId(LangUtils.Integer.valueOf(attr.getValue("id")));
        slideShow.setAutoplay(LangUtils.Integer.valueOf(attr.getValue("autoplay")));
        // swipe is the only attribute in these mappers converted with LangUtils.Character.
        slideShow.setSwipe(LangUtils.Character.valueOf(attr.getValue("swipe")));
        slideShow.setStartafter(LangUtils.Integer.valueOf(attr.getValue("startafter")));
        slideShow.setDelayms(LangUtils.Integer.valueOf(attr.getValue("delayms")));
        slideShow.setDelay(LangUtils.Integer.valueOf(attr.getValue("delay")));
        slideShow.setAutoplayfx(attr.getValue("autoplayfx"));
        slideShow.setLoop(LangUtils.Boolean.valueOf(attr.getValue("loop")));
        // fullscreen and iconpos use the two-argument converter with true; the other integers here
        // use the one-argument form.
        slideShow.setFullscreen(LangUtils.Integer.valueOf(attr.getValue("fullscreen"),true));
        slideShow.setFullscreenfx(attr.getValue("fullscreenfx"));
        slideShow.setShowicon(LangUtils.Boolean.valueOf(attr.getValue("showicon"))	);
        slideShow.setIconpos(LangUtils.Integer.valueOf(attr.getValue("iconpos"),true));

        return slideShow;
    }
}
