/*
 * Indexes page items as they are added, both by exact runtime class and by whether hasView returns
 * true at insertion time. Page and PageItem each own one and feed it alongside their own item
 * list. The getters return the internal collections directly.
 */
package com.galdaro.visor.xml.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PageItemCompacter {

	private Map<Class<? extends PageItem>, List<PageItem>> mCachePageItems = new HashMap<Class<? extends PageItem>, List<PageItem>>();
	private LinkedList<PageItem> mPageItemsWithoutView = new LinkedList<PageItem>();
	private LinkedList<PageItem> mPageItemsWithView = new LinkedList<PageItem>();

	public void addPageItem(PageItem pageitem) {
		Class<? extends PageItem> classType = pageitem.getClass();
		// The lookup is by exact class, so an item of a subclass is not returned when querying
		// with its superclass.
		List<PageItem> listForClassType = mCachePageItems.get(classType);
		if (listForClassType == null) {
			listForClassType = new ArrayList<PageItem>();
			mCachePageItems.put(classType, listForClassType);
		}
		listForClassType.add(pageitem);

		if (pageitem.hasView()) {
			// Each item lands in exactly one of the two lists, chosen only here.
			mPageItemsWithView.add(pageitem);
		} else {
			mPageItemsWithoutView.add(pageitem);
		}
	}

	public List<PageItem> getPageItemsWithView() {
		return mPageItemsWithView;
	}

	public List<PageItem> getPageItemsWithoutView() {
		return mPageItemsWithoutView;
	}

	public List<PageItem> getPageItemForType(Class<? extends PageItem> classType) {
		// Returns null, not an empty list, when no item of that exact class was added.
		return mCachePageItems.get(classType);
	}

}
