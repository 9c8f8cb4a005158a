/*
 * Serves as the abstract base for interactive regions placed on a page. The region is stored as a
 * Rect built from x, y, width and height, and the getters derive width and height back from its
 * edges. Playback and icon settings use setters that ignore null, so the constructor's defaults
 * survive missing input. Child items go both into a list and into a PageItemCompacter, mirroring
 * Page. Subclasses must supply getIconName and may override hasView, getItemView and onSingleTap,
 * whose base versions do nothing.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;
import android.graphics.Rect;

import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class PageItem implements Serializable {

	private static final long serialVersionUID = 114264812200925217L;

	/**
	 * Size threshold checked by centerIconIfRegionSamllerThanMin; both dimensions use the same
	 * value.
	 */
	public static final int MIN_WIDTH = 48;
	public static final int MIN_HEIGHT = MIN_WIDTH;

	protected int[] articlesId;
	/**
	 * A shared zero-length array returned by getArticles when no articles were set, so callers can
	 * iterate without checking for null.
	 */
	protected static final Article[] emptyArticles = new Article[0];
	protected Article[] articles;

	public int[] getArticlesId() {
		return articlesId;
	}

	public void setArticlesId(int[] tArticlesId) {
		articlesId = tArticlesId;
	}

	/**
	 * All edges start at zero until setRegion is called.
	 */
	protected Rect region = new Rect();

	protected Boolean showIcon;

	protected Integer autoplay;
	protected Integer startafter;
	protected Integer iconpos;

	private List<PageItem> mPageItemChilds;

	private PageItemCompacter mPageItemCompacter;

	public PageItem() {
		// Defaults are set through the setters; any later setter call with null leaves these
		// values in place.
		setAutoplay(0);
		setShowIcon(false);
		setIconpos(0);
		setStartafter(0);
		mPageItemChilds = new ArrayList<PageItem>();
		mPageItemCompacter = new PageItemCompacter();
	}

	public abstract String getIconName();

	public void setRegion(Integer x, Integer y, Integer width, Integer height) {
		// Converts width and height into right and bottom edges; e.g. x=10, y=20, width=30,
		// height=40 gives Rect(10,20,40,60), and getWidth then returns 40-10=30.
		this.region = new Rect(x, y, x + width, y + height);
	}

	public Integer getCoordinateX() {
		return region.left;
	}

	public Integer getCoordinateY() {
		return region.top;
	}

	public Integer getWidth() {
		return region.right - region.left;
	}

	public Integer getHeight() {
		return region.bottom - region.top;
	}

	public Boolean getShowIcon() {
		return showIcon;
	}

	public List<PageItem> getPageItemChild() {
		return mPageItemChilds;
	}

	public void addPageItemChild(PageItem pageitem) {
		// Uses the same dual bookkeeping as Page.addPageItem: the list keeps order, and the
		// compacter backs the filtered getters below.
		mPageItemCompacter.addPageItem(pageitem);
		mPageItemChilds.add(pageitem);
	}

	public List<PageItem> getPageItemsWithView() {
		return mPageItemCompacter.getPageItemsWithView();
	}

	public List<PageItem> getPageItemsWithoutView() {
		return mPageItemCompacter.getPageItemsWithoutView();
	}

	public boolean hasPageItemWithoutView() {
		return !getPageItemsWithoutView().isEmpty();
	}

	public boolean hasPageItemWithView() {
		return !getPageItemsWithView().isEmpty();
	}

	public List<PageItem> getPageItemForType(Class<? extends PageItem> classType) {
		return mPageItemCompacter.getPageItemForType(classType);
	}

	public void setShowIcon(Boolean showIcon) {
		if (showIcon != null) {
			this.showIcon = showIcon;
		}
	}

	public Integer getAutoplay() {
		return autoplay;
	}

	public void setAutoplay(Integer autoplay) {
		if (autoplay != null) {
			this.autoplay = autoplay;
		}
	}

	public Integer getStartafter() {
		return startafter;
	}

	public void setStartafter(Integer startafter) {
		if (startafter != null) {
			this.startafter = startafter;
		}
	}

	public Integer getIconpos() {
		return iconpos;
	}

	public void setIconpos(Integer iconpos) {
		if (iconpos != null) {
			this.iconpos = iconpos;
		}
	}

	public Article[] getArticles() {
		return articles != null ? articles : emptyArticles;
	}

	public void setArticles(Article[] articles) {
		this.articles = articles;
	}

	public void centerIconIfRegionSamllerThanMin() {
		// Only a region no larger than MIN_WIDTH by MIN_HEIGHT matches. Larger regions keep their
		// icon position.
		if (region.width() <= MIN_WIDTH && region.height() <= MIN_HEIGHT) {
			setIconpos(4);
		}
	}

	public Rect intoRegion(int pointX, int pointY) {
		// Rect.contains includes the left and top edges but excludes the right and bottom ones, so
		// a point on the right or bottom border returns null.
		if (region != null && region.contains(pointX, pointY)) {
			return region;
		}
		return null;
	}

	public void onSingleTap(ViewPagerPage pagerPage) {
	};

	/**
	 * The base class returns null here, and hasView returns false, which places base items in the
	 * compacter's without-view list.
	 */
	public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parentInfo) {
		return null;
	}

	/**
	 * PageItemCompacter.addPageItem reads this once, when the item is inserted, so the list an
	 * item lands in is fixed at that moment.
	 */
	public boolean hasView() {
		return false;
	}

	/**
	 * Returns a new one-element list that holds the region object itself.
	 */
	public List<Rect> getRegionList() {
		List<Rect> list = new ArrayList<Rect>();
		list.add(region);

		return list;
	}

	public String toString() {
		return "PageItem [region=" + region + ", showIcon=" + showIcon + ", autoplay=" + autoplay + ", startafter=" + startafter + ", iconpos=" + iconpos + "]";
	}
}
