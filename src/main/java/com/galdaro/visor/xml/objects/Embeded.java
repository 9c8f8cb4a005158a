/*
 * Page item for embedded content named by a source string, with offsets and an embedded size,
 * rendered through EmbededView. The constructor sets the offsets and the size to 0, so the int
 * getters, which unbox the stored Integers, return numbers when nothing else is set. getId
 * likewise reports 0 when no id is set.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;

import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.EmbededView;

public class Embeded extends PageItem {

    private static final long serialVersionUID = 4244838984857522420L;
    private String src;

    private Integer id;
    private Integer offx;
    private Integer offy;
    private Integer embededh;
    private Integer embededw;

    public Embeded() {
	setOffx(0);
	setOffy(0);
	setEmbededh(0);
	setEmbededw(0);
    }

    public void setId(Integer id) {
	this.id = id;
    }

    public Integer getId() {
	return (id == null ? 0 : id);
    }

    public String getSrc() {
	return src;
    }

    public void setSrc(String src) {
	this.src = src;
    }

    public int getOffx() {
	return offx;
    }

    /**
     * Accepts null, but a null here makes getOffx throw on unboxing; the other three Integer
     * setters behave the same way.
     */
    public void setOffx(Integer offx) {
	this.offx = offx;
    }

    public int getOffy() {
	return offy;
    }

    public void setOffy(Integer offy) {
	this.offy = offy;
    }

    public int getEmbededh() {
	return embededh;
    }

    public void setEmbededh(Integer embededh) {
	this.embededh = embededh;
    }

    public int getEmbededw() {
	return embededw;
    }

    public void setEmbededw(Integer embededw) {
	this.embededw = embededw;
    }

    @Override
    public String getIconName() {
	return null;
    }

    @Override
    public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parentInfo) {
	return new EmbededView(context, this, parentInfo);
    }

    @Override
    public boolean hasView() {
	return true;
    }
}
