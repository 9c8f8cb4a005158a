/*
 * Maps an item element's attributes onto an Item. Check, name and sect are stored as raw strings,
 * while the page numbers, id and size are stored as integers.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import android.text.TextUtils;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.Item;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class ItemXMLManualMapper implements Mapper<Item, Attributes> {

    @Override
    public Item map(Attributes dataSource) {
        Item item = new Item();
        item.setCheck(dataSource.getValue("check"));
        item.setHorzPagNum(LangUtils.Integer.valueOf(dataSource.getValue("horzPagNum")));
        item.setVertPagNum(LangUtils.Integer.valueOf(dataSource.getValue("vertPagNum")));
        item.setId(LangUtils.Integer.valueOf(dataSource.getValue("id")));
        item.setName(dataSource.getValue("name"));
        item.setSect(dataSource.getValue("sect"));
        String sizeStr = dataSource.getValue("size");
        // TextUtils.isEmpty covers both an absent attribute and an empty string, so either gives a
        // size of -1, while "2048" gives 2048.
        item.setSize(TextUtils.isEmpty(sizeStr) ? -1 : LangUtils.Integer.valueOf(sizeStr));
        return item;
    }
}
