/*
 * Holds one page's display attributes, together with its articles and page items. Items added
 * through addPageItem go into an insertion-ordered list and also into a PageItemCompacter. The
 * compacter groups them by whether they have a view and by concrete class, and the filtered
 * getters read from it. Several setters replace null input with a default value. Equality and
 * hashing depend only on the page id.
 */
package com.galdaro.visor.xml.objects;

import android.util.SparseArray;

import java.util.LinkedList;
import java.util.List;

public class Page {

	private String bckcolor;
	private String fit;
	private String fsze;
	private Integer width;
	private Integer height;
	private Integer id;
	private String name;
	private String pdf;
	private String thmb;
	private Boolean zoomable;

	/**
	 * Articles are keyed by their article id, so adding a second article with the same id replaces
	 * the first.
	 */
	private SparseArray<Article> mArticles;
	private List<PageItem> mPageItems;

	/**
	 * Indexes the same items as mPageItems; addPageItem keeps the two in step.
	 */
	private PageItemCompacter mPageItemCompacter;

	/**
	 * PortraitPage.getPages overwrites this every time it is called.
	 */
	private Integer pagNumPerPage;

	public Page() {
		mArticles = new SparseArray<Article>();
		mPageItems = new LinkedList<PageItem>();
		mPageItemCompacter = new PageItemCompacter();
	}

	public Article getArticle(int artId) {
		return mArticles.get(artId);
	}

	public void addArticle(Article article) {
		mArticles.put(article.getArtId(), article);

	}

	public String getBckcolor() {
		// Adds a leading '#' only when none appears anywhere in the value; e.g. "FFFFFF" becomes
		// "#FFFFFF", while "#FFFFFF" is returned unchanged.
		return bckcolor.contains("#") ? bckcolor : "#" + bckcolor;
	}

	public void setBckcolor(String bckcolor) {
		// Null or empty input falls back to a value stored without '#', which getBckcolor then
		// prefixes.
		if (bckcolor == null || bckcolor.length() == 0) {
			this.bckcolor = "FFFFFF";
		} else {
			this.bckcolor = bckcolor;
		}
	}

	public String getFit() {
		return fit;
	}

	public void setFit(String fit) {
		// Only null becomes "none"; an empty string is kept as it is.
		if (fit == null) {
			this.fit = "none";
		} else {
			this.fit = fit;
		}
	}

	public String getFsze() {
		return fsze;
	}

	public void setFsze(String fsze) {
		this.fsze = fsze;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public String getThmb() {
		return thmb;
	}

	public void setThmb(String thmb) {
		// Null is stored as an empty string, so getThmb does not return null once this setter has
		// run.
		if (thmb == null) {
			this.thmb = "";
		} else {
			this.thmb = thmb;
		}
	}

	public Boolean getZoomable() {
		return zoomable;
	}

	public void setZoomable(Boolean zoomable) {
		// A missing value leaves the page zoomable.
		if (zoomable == null) {
			this.zoomable = true;
		} else {
			this.zoomable = zoomable;
		}
	}

	public void addPageItem(PageItem pageitem) {
		// Both stores must receive the item. mPageItems keeps insertion order for getPageItems and
		// toString, and the compacter backs the three filtered getters below.
		mPageItemCompacter.addPageItem(pageitem);

		mPageItems.add(pageitem);
	}

	public List<PageItem> getPageItems() {
		return mPageItems;
	}

	public List<PageItem> getPageItemsWithView() {
		return mPageItemCompacter.getPageItemsWithView();
	}

	public List<PageItem> getPageItemsWithoutView() {
		return mPageItemCompacter.getPageItemsWithoutView();
	}

	public List<PageItem> getPageItemForType(Class<? extends PageItem> classType) {
		return mPageItemCompacter.getPageItemForType(classType);
	}

	private Integer mItemId;

	/**
	 * Indica el ID del item al que pertenece esta página.
	 * */
	public void setItemId(Integer itemId) {
		mItemId = itemId;
	}

	public Integer getItemId() {
		return this.mItemId;
	}

	/**
	 * Dos páginas son iguales si coincide su {@link Page#id}.
	 * */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A page with a null id is unequal to every other object; only the identity check above
		// can match it.
		if (!(o instanceof Page) || this.getId() == null) {
			return false;
		}
		return this.getId().equals(((Page) o).getId());
	}

	@Override
	public int hashCode() {
		// Falls back to the identity hash when the id is null, which agrees with equals treating
		// id-less pages as equal only to themselves.
		return this.getId() == null ? System.identityHashCode(this) : this.getId().hashCode();
	}

	@Override
	public String toString() {
		// Builds the item list as "[a,b,]", with a comma after every item, including the last.
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (PageItem pi : mPageItems) {
			sb.append(pi);
			sb.append(",");
		}
		sb.append("]");

		return "Page [" +
				"bckcolor=" + bckcolor +
				", fit=" + fit +
				", fsze=" + fsze +
				", width=" + width +
				", height=" + height +
				", id=" + id +
				", name=" + name +
				", pdf=" + pdf +
				", thmb=" + thmb +
				", zoomable=" + zoomable +
				", mPageItems=" + sb.toString() +
				" itemId=" + mItemId +
				" ]";
	}

	public void setPagNumPerPage(Integer pagNumPerPage) {
		this.pagNumPerPage = pagNumPerPage;
	}

	public int getPagNumPerPage() {
		return pagNumPerPage;
	}
}
