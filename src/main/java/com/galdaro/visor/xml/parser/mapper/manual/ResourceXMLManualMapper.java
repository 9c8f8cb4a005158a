/*
 * Copies check and id as raw strings into a new RsrcType, null when absent, and converts size
 * through LangUtils.Integer.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.RsrcType;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class ResourceXMLManualMapper implements Mapper<RsrcType, Attributes> {

    @Override
    public RsrcType map(Attributes attr) {
        RsrcType rsrc = new RsrcType();

        rsrc.setCheck(attr.getValue("check"));
        rsrc.setId(attr.getValue("id"));
        rsrc.setSize(LangUtils.Integer.valueOf(attr.getValue("size")));

        return rsrc;
    }
}
