/*
 * Maps a single 360-view frame element to a View360.Frame that holds its id and its src string.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.View360;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class FrameXMLManualMapper implements Mapper<View360.Frame, Attributes> {

    @Override
    public View360.Frame map(Attributes dataSource) {
        View360.Frame frame = new View360.Frame();
        // The id goes through LangUtils without a default value, unlike the ids in Audio and
        // Embeded.
        frame.setId(LangUtils.Integer.valueOf(dataSource.getValue("id")));
        frame.setSrc(dataSource.getValue("src"));
        return frame;
    }
}
