/*
 * Maps a page element's SAX attributes onto a new Page. String attributes such as bckcolor, fit,
 * fsze, name, pdf and thmb are copied as given, null when absent, while height, id and width go
 * through LangUtils.Integer and zoomable through LangUtils.Boolean.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.Page;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

/**
 * Implements Mapper directly rather than extending PageItemMapper and reads no idart attribute.
 */
public class PageXMLManualMapper implements Mapper<Page, Attributes> {

    @Override
    public Page map(Attributes attr) {
        Page page = new Page();

        page.setBckcolor(attr.getValue("bckcolor"));
        page.setFit(attr.getValue("fit"));
        page.setFsze(attr.getValue("fsze"));
        page.setHeight(LangUtils.Integer.valueOf(attr.getValue("height")));
        page.setId(LangUtils.Integer.valueOf(attr.getValue("id")));
        page.setName(attr.getValue("name"));
        page.setPdf(attr.getValue("pdf"));
        page.setThmb(attr.getValue("thmb"));
        page.setWidth(LangUtils.Integer.valueOf(attr.getValue("width")));
        page.setZoomable(LangUtils.Boolean.valueOf(attr.getValue("zoomable")));

        return page;
    }
}
