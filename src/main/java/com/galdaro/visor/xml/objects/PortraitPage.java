/*
 * Groups the pages shown together in portrait orientation, along with a thumbnail and a count of
 * vertical pages. getPages stamps that count onto every page on each call before returning the
 * live list. As a result, a later setVertPagNum reaches the pages only on the next getPages call.
 */
package com.galdaro.visor.xml.objects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PortraitPage {

	private String thmb;
	private List<Page> pages;
	private Integer vertPagNum;

	public PortraitPage() {
		pages = new ArrayList<Page>();
		// The count is one until setVertPagNum changes it.
		vertPagNum = Integer.valueOf(1); // initial value;
	}

	public String getThmb() {
		return thmb;
	}

	public void setThmb(String thmb) {
		this.thmb = thmb;
	}

	public List<Page> getPages() {
		for (Page page : pages) {
			page.setPagNumPerPage(vertPagNum);
		}
		return pages;
	}

	public void addPage(Page page) {
		pages.add(page);
	}

	public Page getPageWithID(int idPage) {
		Page page = null;
		// Pasamos por todas las páginas en PORTRAIT y devolvemos la que tenga el id indicado
		for (Iterator<Page> iterator = pages.iterator(); iterator.hasNext();) {
			page = iterator.next();
			// Scans in insertion order, so the first page with a matching id wins.
			if (page.getId().intValue() == idPage) {
				return page;
			}
		}

		return null;
	}

	@Override
	public String toString() {
		return "PortraitPage [thmb=" + thmb + ", page=" + pages + "]";
	}

	public void setVertPagNum(Integer vertpagenum) {
		vertPagNum = vertpagenum;
	}

}
