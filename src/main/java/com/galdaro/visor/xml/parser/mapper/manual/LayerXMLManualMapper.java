/*
 * Builds a Layer whose only mapped field is its id, read from the id attribute.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.Layer;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class LayerXMLManualMapper implements Mapper<Layer, Attributes> {

    @Override
    public Layer map(Attributes dataSource) {
        Layer layer = new Layer();
        // LangUtils is called here with an extra true argument, which the other mappers do not
        // pass.
        layer.setId(LangUtils.Integer.valueOf(dataSource.getValue("id"), true));
        return layer;
    }
}
