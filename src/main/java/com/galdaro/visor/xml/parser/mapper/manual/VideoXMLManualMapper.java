/*
 * Builds a Video from one element's SAX attributes in three stages. First comes the region, parsed
 * with the JDK Integer.valueOf and replaced by 0,0,0,0 if any of x, y, w or h is missing or not an
 * integer. Next the idart list, whose parse failure is logged and leaves the articles id unset.
 * Last come the playback and display fields through LangUtils converters, and
 * centerIconIfRegionSamllerThanMin runs once both region and iconpos are in place.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Video;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class VideoXMLManualMapper extends PageItemMapper<Video, Attributes> {

    private static final String LOG_TAG = VideoXMLManualMapper.class.getSimpleName();

    @Override
    public Video map(Attributes attr) {
        Video video = new Video();

        // Parsing a null string throws NumberFormatException too, so an absent coordinate takes
        // the same fallback as a malformed one; for example w="320" with no h attribute gives a
        // 0,0,0,0 region.
        try {
            int x = Integer.valueOf(attr.getValue("x"));
            int y = Integer.valueOf(attr.getValue("y"));
            int w = Integer.valueOf(attr.getValue("w"));
            int h = Integer.valueOf(attr.getValue("h"));
            video.setRegion(x, y, w, h);
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "Video region not valid.", exception);
            video.setRegion(0, 0, 0, 0);
        }

        try {
            video.setArticlesId(parseArticlesId(attr.getValue("idart")));
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "Video idart not valid: " + attr.getValue("idart"), exception);
        }

        // id falls back to 0 through valueOfWithDefaultValue, unlike PageLink and WebLink, which
        // use the plain converter for id.
        video.setId(LangUtils.Integer.valueOfWithDefaultValue(attr.getValue("id"), 0));
        video.setAutoplay(LangUtils.Integer.valueOf(attr.getValue("autoplay")));
        video.setUrl(attr.getValue("url"));
        video.setLocal(LangUtils.Boolean.valueOf(attr.getValue("local")));
        video.setLoop(LangUtils.Boolean.valueOf(attr.getValue("loop")));
        video.setPoster(attr.getValue("poster"));
        video.setShowControls(LangUtils.Boolean.valueOf(attr.getValue("showcontrols")));
        video.setShowIcon(LangUtils.Boolean.valueOf(attr.getValue("showicon")));
        video.setStartFullScreen(LangUtils.Boolean.valueOf(attr.getValue("startfullscreen")));
        video.setStartafter(LangUtils.Integer.valueOf(attr.getValue("startafter")));
        video.setIconpos(LangUtils.Integer.valueOf(attr.getValue("iconpos")));
        // Kept after setRegion and setIconpos, the two values assigned before it.
        video.centerIconIfRegionSamllerThanMin();

        return video;
    }
}
