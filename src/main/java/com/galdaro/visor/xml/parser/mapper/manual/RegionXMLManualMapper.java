/*
 * Turns the x, y, w and h attributes of a region element into a Region via setRect, parsing each
 * with the JDK Integer.valueOf, which also throws on a null string.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Region;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class RegionXMLManualMapper implements Mapper<Region, Attributes> {

    private static final String LOG_TAG = RegionXMLManualMapper.class.getSimpleName();

    @Override
    public Region map(Attributes attr) {
        Region region = new Region();

        try {
            int x = Integer.valueOf(attr.getValue("x"));
            int y = Integer.valueOf(attr.getValue("y"));
            int w = Integer.valueOf(attr.getValue("w"));
            int h = Integer.valueOf(attr.getValue("h"));

            region.setRect(x, y, w, h);

        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "Region not valid.", exception);
            // Unlike the page-item mappers, which fall back to a zero region, a missing or
            // non-numeric coordinate here makes the method return null, so callers must check the
            // result.
            region = null;
        }

        return region;
    }
}
