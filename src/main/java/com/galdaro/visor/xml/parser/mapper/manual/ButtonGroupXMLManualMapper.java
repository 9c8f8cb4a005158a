/*
 * Maps a button group element onto a ButtonGrp. Default and allowselfdeactivate are stored as raw
 * strings, which are null when absent, and the id is parsed with a default of 0.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.ButtonGrp;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class ButtonGroupXMLManualMapper implements Mapper<ButtonGrp, Attributes> {
    @Override
    public ButtonGrp map(Attributes dataSource) {
        ButtonGrp buttonGrp = new ButtonGrp();
        buttonGrp.setDefault(dataSource.getValue("default"));
        buttonGrp.setAllowselfdeactivate(dataSource.getValue("allowselfdeactivate"));
        buttonGrp.setId(LangUtils.Integer.valueOfWithDefaultValue(dataSource.getValue("id"), 0));
        return buttonGrp;
    }
}
