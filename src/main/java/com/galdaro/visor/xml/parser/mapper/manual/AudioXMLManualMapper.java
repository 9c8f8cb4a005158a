/*
 * Builds an Audio from an element's SAX attributes: a region from x, y, w and h, article ids from
 * idart, and playback settings. A parse error in the region or in the ids is logged, and the rest
 * of the mapping still runs.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Audio;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

/**
 * Mapper para Audio.
 */
public class AudioXMLManualMapper extends PageItemMapper<Audio, Attributes> {

    private static final String LOG_TAG = AudioXMLManualMapper.class.getSimpleName();

    @Override
    public Audio map(Attributes dataSource) {
        Audio audio = new Audio();
        try {
            int x = Integer.valueOf(dataSource.getValue("x"));
            int y = Integer.valueOf(dataSource.getValue("y"));
            int w = Integer.valueOf(dataSource.getValue("w"));
            int h = Integer.valueOf(dataSource.getValue("h"));
            audio.setRegion(x, y, w, h);
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "Audio region not valid.", exception);
            // One missing or non-numeric coordinate zeroes the whole region, even if the other
            // three parsed, so the item keeps a defined but empty area.
            audio.setRegion(0, 0, 0, 0);
        }
        try {
            // An empty or absent idart makes parseArticlesId return null, and that null is stored.
            // For a bad entry such as "3,x" the setter is skipped and articlesId keeps its initial
            // value.
            audio.setArticlesId(parseArticlesId(dataSource.getValue("idart")));
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "Audio idart not valid: " + dataSource.getValue("idart"), exception);
        }
        // Unlike the integer fields below, the id is given an explicit default of 0.
        audio.setId(LangUtils.Integer.valueOfWithDefaultValue(dataSource.getValue("id"), 0));
        audio.setAutoplay(LangUtils.Integer.valueOf(dataSource.getValue("autoplay")));
        audio.setLocal(LangUtils.Boolean.valueOf(dataSource.getValue("local")));
        audio.setLoop(LangUtils.Boolean.valueOf(dataSource.getValue("loop")));
        audio.setShowControls(LangUtils.Boolean.valueOf(dataSource.getValue("showcontrols")));
        audio.setSource(dataSource.getValue("src"));
        audio.setShowIcon(LangUtils.Boolean.valueOf(dataSource.getValue("showicon")));
        audio.setStartafter(LangUtils.Integer.valueOf(dataSource.getValue("startafter")));
        audio.setIconpos(LangUtils.Integer.valueOf(dataSource.getValue("iconpos")));

        return audio;
    }
}
