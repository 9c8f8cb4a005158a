/*
 * Page item for a button that reveals a target image. It keeps its settings as raw strings and
 * parses them into numbers or effect types only when they are read. getItemView first reads the
 * target image size from disk, then builds a ButtonView whose target starts shown when the
 * button's id equals its group's default. Showing a target asks the owning ButtonGrp to hide the
 * other buttons' targets, and bringing one forward asks it to raise the others. Child items are
 * passed on to the TargetButton and are not kept on the button itself.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.TargetButton;
import com.galdaro.visor.views.pageitems.hotspot.ButtonView;

public class Button extends PageItem {
    private static final long serialVersionUID = 9072285897198153944L;

    private String id;
    private String mTargetsrc;
    private String mButtonsrc;
    private String mHighlightedsrc;
    private String mShowfx;
    /**
     * The show and hide effect durations read as 500 unless a setter replaces them.
     */
    private String mShowfxtime = "500";
    private String mHidefx;
    private String mHidefxtime = "500";
    private String mTargetx;
    private String mTargety;
    private String mTargetw;
    private String mTargeth;
    private String mAlwaysontop;
    private ButtonGrp mButtonGrp;
    private ButtonView mButtonView;
    /**
     * Created with the button, and it receives every child added through addPageItemChild.
     */
    private TargetButton mTargetButton = new TargetButton(this);

    /**
     * Target image size filled by loadImage, which runs only from getItemView; until then both
     * fields are 0.
     */
    private int mImageSrcWidth;
    private int mImageSrcHeight;

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public String getTargetsrc() {
	return mTargetsrc;
    }

    public void setTargetsrc(String targetsrc) {
	mTargetsrc = targetsrc;
    }

    public Integer getTargetx() {
	return LangUtils.Integer.valueOfWithDefaultValue(mTargetx, null);
    }

    public void setTargetx(String targetx) {
	mTargetx = targetx;
    }

    public Integer getTargety() {
	return LangUtils.Integer.valueOfWithDefaultValue(mTargety, null);
    }

    public void setTargety(String targety) {
	mTargety = targety;
    }

    public Integer getTargetw() {
	// When the stored value yields 0, either from the default passed here or from an explicit 0,
	// the image width is used instead. Example: with targetw unset and a 320-pixel-wide image,
	// this returns 320, or 0 if getItemView has not yet run.
	Integer w = LangUtils.Integer.valueOfWithDefaultValue(mTargetw, 0);
	if (w == 0) {
	    w = mImageSrcWidth;
	}
	return w;
    }

    public void setTargetw(String targetw) {
	mTargetw = targetw;
    }

    public Integer getTargeth() {
	// Same fallback as the width, using the image height from loadImage.
	Integer h = LangUtils.Integer.valueOfWithDefaultValue(mTargeth, 0);
	if (h == 0) {
	    h = mImageSrcHeight;
	}
	return h;
    }

    public void setTargeth(String targeth) {
	mTargeth = targeth;
    }

    @Override
    public void addPageItemChild(PageItem pageitem) {
	mTargetButton.addPageItemChild(pageitem);
    }

    public String getButtonsrc() {
	return mButtonsrc;
    }

    public void setButtonsrc(String buttonsrc) {
	mButtonsrc = buttonsrc;
    }

    public String getHighlightedsrc() {
	return mHighlightedsrc;
    }

    public void setHighlightedsrc(String highlightedsrc) {
	mHighlightedsrc = highlightedsrc;
    }

    public boolean getAlwaysontop() {
	// Only a value that yields exactly 1 counts as true; the default passed here is 0.
	Integer b = LangUtils.Integer.valueOfWithDefaultValue(mAlwaysontop, 0);
	return (b == 1);
    }

    public void setAlwaysontop(String alwaysontop) {
	mAlwaysontop = alwaysontop;
    }

    public ShowFxType getShowfx() {
	return ShowFxType.StringToType(mShowfx);
    }

    public void setShowfx(String showfx) {
	mShowfx = showfx;
    }

    public Integer getShowfxtime() {
	return LangUtils.Integer.valueOfWithDefaultValue(mShowfxtime, null);
    }

    public void setShowfxtime(String showfxtime) {
	mShowfxtime = showfxtime;
    }

    public HideFxType getHidefx() {
	return HideFxType.StringToType(mHidefx);
    }

    public void setHidefx(String hidefx) {
	mHidefx = hidefx;
    }

    public Integer getHidefxtime() {
	return LangUtils.Integer.valueOfWithDefaultValue(mHidefxtime, null);
    }

    public void setHidefxtime(String hidefxtime) {
	mHidefxtime = hidefxtime;
    }

    @Override
    public String getIconName() {
	return null;
    }

    public void setButtonGrp(ButtonGrp buttonGrp) {
	mButtonGrp = buttonGrp;
    }

    public ButtonGrp getButtonGrp() {
	return mButtonGrp;
    }

    // Reads only the target image dimensions, without decoding the bitmap
    private void loadImage() {
	FlowContext context = VisorApp.getContext();
	// The path is the current output folder joined with targetsrc.
	String path = context.getFullPathOutputFolder() + getTargetsrc();

	BitmapFactory.Options opt = new BitmapFactory.Options();
	opt.inJustDecodeBounds = true;
	BitmapFactory.decodeFile(path, opt);

	// If the file cannot be decoded, BitmapFactory leaves these at -1, and the size getters return
	// that value when they fall back.
	mImageSrcWidth = opt.outWidth;
	mImageSrcHeight = opt.outHeight;
    }

    public TargetButton getTargetButton() {
	return mTargetButton;
    }

    @Override
    public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parentInfo) {
	// Must run before the target size getters are relied on, because they fall back to the
	// dimensions it reads.
	loadImage();
	boolean showTarget = false;
	// Without a group, or when the group's default id is empty, the target starts hidden.
	if (mButtonGrp != null) {
	    String id = mButtonGrp.getDefault();
	    if (!TextUtils.isEmpty(id)) {
		if (id.equals(getId())) {
		    showTarget = true;
		}
	    }
	}
	// Kept so that the group can later hide or raise this view; before this call, invisibleView
	// and bringViewToFront do nothing.
	mButtonView = new ButtonView(context, this, parentInfo, showTarget);
	return mButtonView;
    }

    public void onWillTargetVisible() {
	if (mButtonGrp != null) {
	    mButtonGrp.onWillTargetVisible(this);
	}
    }

    public void onBringTarget() {
	if (mButtonGrp != null) {
	    mButtonGrp.onBringTargetToFront(this);
	}
    }

    public void invisibleView() {
	if (mButtonView != null) {
	    mButtonView.visibleTarget(false);
	}
    }

    public void bringViewToFront() {
	if (mButtonView != null) {
	    mButtonView.bringToFront();
	}
    }

    public static enum ShowFxType {
	DISSOLVE, FROM_LEFT, FROM_RIGHT, FROM_TOP, FROM_BOTTOM, NONE;

	/**
	 * Matches the short codes without regard to case, so "froml" gives FROM_LEFT; null or any
	 * unrecognized value gives NONE.
	 */
	public static ShowFxType StringToType(String value) {
	    if (value == null)
		return NONE;
	    else if (value.equalsIgnoreCase("DISSOLVE"))
		return DISSOLVE;
	    else if (value.equalsIgnoreCase("FROML"))
		return FROM_LEFT;
	    else if (value.equalsIgnoreCase("FROMR"))
		return FROM_RIGHT;
	    else if (value.equalsIgnoreCase("FROMT"))
		return FROM_TOP;
	    else if (value.equalsIgnoreCase("FROMB"))
		return FROM_BOTTOM;

	    return NONE;
	}
    }

    public static enum HideFxType {
	DISSOLVE, TO_LEFT, TO_RIGHT, TO_TOP, TO_BOTTOM, NONE;

	/**
	 * Same matching as ShowFxType, with the TO codes; null or an unknown value gives NONE.
	 */
	public static HideFxType StringToType(String value) {
	    if (value == null)
		return NONE;
	    else if (value.equalsIgnoreCase("DISSOLVE"))
		return DISSOLVE;
	    else if (value.equalsIgnoreCase("TOL"))
		return TO_LEFT;
	    else if (value.equalsIgnoreCase("TOR"))
		return TO_RIGHT;
	    else if (value.equalsIgnoreCase("TOT"))
		return TO_TOP;
	    else if (value.equalsIgnoreCase("TOB"))
		return TO_BOTTOM;

	    return NONE;
	}
    }
}
