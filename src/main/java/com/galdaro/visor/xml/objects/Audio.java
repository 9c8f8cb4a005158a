/*
 * Page item for an audio clip with loop, local, source and show-controls settings, whose view is
 * an AudioView. The constructor sets the defaults: no loop, not local, controls shown and icon
 * position 4. The setters for local and icon position ignore null, so those defaults survive
 * missing input. setRegion enlarges the region to at least 48 by 48 before passing it to the base
 * class.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;

import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.audio.AudioView;

import java.io.Serializable;

public class Audio extends PageItem implements Serializable {
    private static final long serialVersionUID = -3273639670152180750L;
    private Boolean loop;
    private Integer id;
    private Boolean local;
    private String src;
    private Boolean showControls;

    public Audio() {
	setLoop(false);
	setLocal(false);
	setShowControls(true);
	setIconpos(4);
    }

    public Boolean getLoop() {
	return loop;
    }

    public void setLoop(Boolean loop) {
	this.loop = loop;
    }

    public Integer getId() {
	return id;
    }

    public void setId(Integer id) {
	this.id = id;
    }

    public Boolean getLocal() {
	return local;
    }

    /**
     * Example: a 30 by 60 region becomes 48 by 60, while x and y pass through unchanged; w and h
     * must be non-null because they are unboxed for the comparison.
     */
    @Override
    public void setRegion(Integer x, Integer y, Integer w, Integer h) {
	// Minimum size of 48 for the audio region
	if (w < 48)
	    w = 48;
	if (h < 48)
	    h = 48;

	super.setRegion(x, y, w, h);
    }

    /**
     * A null argument keeps the current value, which is false from the constructor.
     */
    public void setLocal(Boolean local) {
	if (local != null)
	    this.local = local;
    }

    @Override
    public Integer getIconpos() {
	return iconpos;
    }

    @Override
    public void setIconpos(Integer iconpos) {
	if (iconpos != null) {
	    this.iconpos = iconpos;
	}
    }

    @Override
    public String getIconName() {
	return "audio_icon.png";
    }

    @Override
    public void setStartafter(Integer startafter) {
	this.startafter = startafter;
    }

    @Override
    public String toString() {
	return "Audio " + "[loop=" + loop + ", id=" + id + ", local=" + local + ", iconpos=" + iconpos + ", src=" + src + ", showControls=" + showControls + ", region=" + region + ", showIcon=" + showIcon + ", autoplay=" + autoplay + ", startafter=" + startafter + "]";
    }

    public String getSource() {
	return src;
    }

    public void setSource(String src) {
	this.src = src;
    }

    public void setShowControls(Boolean showControls) {
	this.showControls = showControls;
    }

    /**
     * Unboxes the stored Boolean, so this needs setShowControls never to have been given null.
     */
    public boolean getShowControls() {
	return this.showControls;
    }

    @Override
    public boolean hasView() {
	return true;
    }

    @Override
    public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parentInfo) {
	return new AudioView(context, this, parentInfo);
    }

}
