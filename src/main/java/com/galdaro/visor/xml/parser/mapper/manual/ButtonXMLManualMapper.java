/*
 * Maps a button element's SAX attributes onto a Button. The region and the idart article list are
 * parsed. The other fields, including id, target geometry and show/hide effects, are passed
 * through as raw strings.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Button;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class ButtonXMLManualMapper extends PageItemMapper<Button, Attributes> {

    private final static String LOG_TAG = ButtonXMLManualMapper.class.getSimpleName();

    @Override
    public Button map(Attributes dataSource) {
        Button button = new Button();
        try {
            int x = Integer.valueOf(dataSource.getValue("x"));
            int y = Integer.valueOf(dataSource.getValue("y"));
            int w = Integer.valueOf(dataSource.getValue("w"));
            int h = Integer.valueOf(dataSource.getValue("h"));
            // All four of x, y, w and h must parse, so x=10 y=20 w=80 h=40 gives setRegion(10, 20,
            // 80, 40). One bad value falls back to a zero region.
            button.setRegion(x, y, w, h);
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "Button region not valid.", exception);
            button.setRegion(0, 0, 0, 0);
        }
        try {
            // "1, 2" becomes {1, 2} after each part is trimmed. A failure is logged and leaves the
            // article ids untouched.
            button.setArticlesId(parseArticlesId(dataSource.getValue("idart")));
        } catch (NumberFormatException exception) {
            LogUtils.wtf(LOG_TAG, "Button idart not valid: " + dataSource.getValue("idart"), exception);
        }
        // From here on, SAX getValue returns null for any absent attribute. Those nulls are stored
        // as they are, with no parsing or defaults.
        button.setButtonsrc(dataSource.getValue("buttonsrc"));
        button.setHighlightedsrc(dataSource.getValue("highlightedsrc"));
        button.setId(dataSource.getValue("id"));
        button.setTargetsrc(dataSource.getValue("targetsrc"));
        button.setTargetx(dataSource.getValue("targetx"));
        button.setTargety(dataSource.getValue("targety"));
        button.setTargetw(dataSource.getValue("targetw"));
        button.setTargeth(dataSource.getValue("targeth"));
        button.setAlwaysontop(dataSource.getValue("alwaysontop"));
        button.setHidefx(dataSource.getValue("hidefx"));
        button.setHidefxtime(dataSource.getValue("hidefxtime"));
        button.setShowfx(dataSource.getValue("showfx"));
        button.setShowfxtime(dataSource.getValue("showfxtime"));
        return button;
    }
}
