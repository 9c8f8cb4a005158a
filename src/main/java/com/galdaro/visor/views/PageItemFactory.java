package com.galdaro.visor.views;

import android.view.ViewGroup;

import com.galdaro.visor.xml.objects.PageItem;

import java.util.List;

/**
 * Crea las vistas de una lista de page items (cada una con el getItemView del item) y las añade
 * al padre, en su región escalada según parentInfo. Los items sin vista se saltan.
 */
public class PageItemFactory {

	public static void addPageItems(ViewGroup parent, List<PageItem> pageItems, ViewPagerPage.ParentInfo parentInfo) {
		for (PageItem pageItem : pageItems) {
			PageItemView<?> itemView = pageItem.getItemView(parent.getContext(), parentInfo);
			if (itemView != null) {
				parent.addView(itemView, ViewPagerPage.getScaledLayoutParams(pageItem, parentInfo));
			}
		}
	}
}
