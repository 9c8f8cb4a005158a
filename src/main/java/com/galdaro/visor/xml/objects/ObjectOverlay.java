/*
 * Describes an object shown on a layer, with its entry and exit effects, their timings, and
 * whether it can be moved. The constructor sets defaults through the same setters used later, and
 * every setter ignores null, so a missing value keeps its default. The owning Layer sets the
 * parent link when the object is added, and getItemView hands the object to ObjectViewCompat to
 * build its view.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;

import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.layer.ObjectViewCompat;

/*******************************************************************
 * MAS Layer Overlap Objects XML Object
 *******************************************************************/
public class ObjectOverlay extends PageItem
{

	/**
	 * Entry effects; NONE is the constructor default.
	 */
	public enum ShowFxType {
	    DISSOLVE,
	    FROM_LEFT,
	    FROM_RIGHT,
	    FROM_TOP,
	    FROM_BOTTOM,
	    NONE
	}
	/**
	 * Exit effects, chosen from the codes "dissolve", "tot", "tob", "tor" and "tol" by
	 * setHidefx(String).
	 */
	public enum HideFxType {
	    DISSOLVE,
	    TO_LEFT,
	    TO_RIGHT,
	    TO_TOP,
	    TO_BOTTOM,
	    NONE
	}
	private static final long serialVersionUID = 2061651956791851345L;

	/*******************************************************************
	 * Attributes
	 *******************************************************************/
	private Integer id;
	private Integer movable; // def 0 | 0 = imovable 1 = movable
	private ShowFxType showfx; // none dissolve, fromt, fromb, froml, fromr default none
	private Integer showfxtime; //default 500
	private Integer showdelay; // default 0 
	private Integer hide; // default 0
	private Integer hidedelay; //default 500
	private HideFxType hidefx; //default none 
	private Integer hidefxtime; //default 500
	private String src;

	/**
	 * Set by Layer.addObjectOverlay; it stays null for an object never added to a layer.
	 */
	private Layer layerParent;

	/*******************************************************************
	 * Constructor
	 *******************************************************************/
	public Layer getParentLayer() {
		return this.layerParent;
	}
	public void setParentLayer(Layer layer) {
		this.layerParent = layer;
	}
	public ObjectOverlay(){
		super();
		// These calls go through the setters that ignore null, so each value stands until a
		// non-null value replaces it.
		setMovable(0);
		setShowfx(ShowFxType.NONE);
		setShowfxtime(500);
		setShowdelay(0);
		setHide(0);
		setHidefxtime(500);
		setHidedelay(500);
		setHidefx(HideFxType.NONE);
	}

	/*******************************************************************
	 * Getters / Setters
	 *******************************************************************/
	public Integer getMovable() {
		return movable;
	}
	public void setMovable(Integer movable) {
		// Null leaves the current value, so a missing value keeps the default 0.
		if(movable != null) {
			this.movable = movable;
		}
	}

	public Integer getShowfxtime() {
		return showfxtime;
	}
	public void setShowfxtime(Integer showfxtime) {
		if(showfxtime != null) {
			this.showfxtime = showfxtime;
		}
	}
	/**
	 * A missing id reads as 0.
	 */
	public Integer getId() {
		return id ==null?0:id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}

	public ShowFxType getShowfx() {
		return showfx;
	}
	
	/**
	 * Maps the short codes to effects. Any other string, including "none", leaves the current
	 * effect unchanged. The match is case-sensitive: "fromt" gives FROM_TOP but "FROMT" changes
	 * nothing.
	 */
	public void setShowfx(String showfx) {
		if(showfx != null) {
			if(showfx.compareTo("dissolve") == 0) {
				setShowfx(ShowFxType.DISSOLVE);
			} else if (showfx.compareTo("fromt") == 0) {
				setShowfx(ShowFxType.FROM_TOP);
			} else if (showfx.compareTo("fromb") == 0) {
				setShowfx(ShowFxType.FROM_BOTTOM);
			} else if (showfx.compareTo("fromr") == 0) {
				setShowfx(ShowFxType.FROM_RIGHT);
			} else if (showfx.compareTo("froml") == 0) {
				setShowfx(ShowFxType.FROM_LEFT);
			} 
		}
	}
	public void setShowfx(ShowFxType showfx) {
		if(showfx != null) {
			this.showfx = showfx;
		}
	}

	public Integer getShowdelay() {
		return showdelay;
	}
	public void setShowdelay(Integer showdelay) {
		if(showdelay != null) {
			this.showdelay = showdelay;
		}
	}
	public Integer getHide() {
		return hide;
	}
	public void setHide(Integer hide) {
		if(hide != null) {
			this.hide = hide;
		}
	}
	public Integer getHidedelay() {
		return hidedelay;
	}
	public void setHidedelay(Integer hidedelay) {
		if(hidedelay != null) {
			this.hidedelay = hidedelay;
		}
	}
	public HideFxType getHidefx() {
		return hidefx;
	}
	/**
	 * Same rule as setShowfx(String): only the exact lowercase codes match, and anything else
	 * keeps the current exit effect.
	 */
	public void setHidefx(String hidefx) {
		if(hidefx != null) {
			if(hidefx.compareTo("dissolve") == 0) {
				setHidefx(HideFxType.DISSOLVE);
			} else if (hidefx.compareTo("tot") == 0) {
				setHidefx(HideFxType.TO_TOP);
			} else if (hidefx.compareTo("tob") == 0) {
				setHidefx(HideFxType.TO_BOTTOM);
			} else if (hidefx.compareTo("tor") == 0) {
				setHidefx(HideFxType.TO_RIGHT);
			} else if (hidefx.compareTo("tol") == 0) {
				setHidefx(HideFxType.TO_LEFT);
			} 
		}
	}
	public void setHidefx(HideFxType hidefx) {
		if(hidefx != null) {
			this.hidefx = hidefx;
		}
	}

	public Integer getHidefxtime() {
		return hidefxtime;
	}
	public void setHidefxtime(Integer hidefxtime) {
		if(hidefxtime != null) {
			this.hidefxtime = hidefxtime;
		}
	}

	public boolean isImmobile(){
		// True only for 0; any other value counts as movable.
		return getMovable()==0;
	}
	
	public boolean hasHideAnimation(){
		// Any non-zero hide value turns on the exit animation.
		return getHide()!=0;
	}
	

	public String getIconName() {
		return null;
	}
    @Override
    public boolean hasView() {
        return true;
    }
    @Override
    public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parentInfo) {
        // Passes the context, this object and the parent info; building the view is left to
        // ObjectViewCompat.
        return ObjectViewCompat.newInstance(context, this, parentInfo );
    }

	/*******************************************************************
	 * to String
	 *******************************************************************/
	@Override
	public String toString() {
		// Includes the region inherited from PageItem but leaves out the parent layer, so Layer's
		// toString, which prints its objects, does not recurse back into the layer.
		return "ObjectOverlay [id=" + this.id + ", src="
				+ this.src + ", movable=" + this.movable
				+ ", showfx=" + this.showfx + ", showfxtime=" + this.showfxtime
				+ ", showdelay=" + this.showdelay + ", hide=" + this.hide
				+ ", hidedelay=" + this.hidedelay + ", hidefx=" + this.hidefx
				+ ", hidefxtime=" + this.hidefxtime + ", region=" + this.region + "]";
	}
}
