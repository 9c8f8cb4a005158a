/*
 * Turns an element's SAX attributes into an Art by parsing a numeric id and a region from l, t, r
 * and b. It returns null if either of these cannot be parsed.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Art;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class ArtXMLManualMapper implements Mapper<Art, Attributes> {

    private static final String LOG_TAG = ArtXMLManualMapper.class.getSimpleName();

    @Override
    public Art map(Attributes dataSource) {
        Art result = new Art();
        try {
            // A missing id reaches Integer.valueOf as null and throws NumberFormatException too.
            // Absent and malformed ids both return null here, before anything else is read.
            result.setId(Integer.valueOf(dataSource.getValue("id")));
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "Art id not valid.", exception);
            return null;
        }
        result.setShowIcon("1".equals(dataSource.getValue("showicon")));
        try {
            int l = Integer.valueOf(dataSource.getValue("l"));
            int t = Integer.valueOf(dataSource.getValue("t"));
            int r = Integer.valueOf(dataSource.getValue("r"));
            int b = Integer.valueOf(dataSource.getValue("b"));
            // The four edges are passed in l, t, r, b order, so l=0 t=0 r=100 b=50 gives
            // setRegion(0, 0, 100, 50).
            result.setRegion(l, t, r, b);
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "Art region not valid.", exception);
            result = null;
        }
        return result;
    }
}
