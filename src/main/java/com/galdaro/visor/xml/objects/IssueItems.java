/*
 * Holds the contents of an issue: its items, resources and navigation settings, and maps screen
 * positions to pages for the device's current orientation. When the next-page setting for that
 * orientation is 0, each position is one item. Otherwise every page of every item gets its own
 * position, built once into a per-orientation stack. Sections and total page counts are also built
 * lazily on first request and cached per orientation, so they reflect only the items present at
 * that moment.
 */
package com.galdaro.visor.xml.objects;

import android.text.TextUtils;

import com.galdaro.visor.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class IssueItems
{
	/*******************************************************************
	 * Attributes
	 *******************************************************************/
	private List<Item> list;
	private List<RsrcType> listRsrc;
	private List<Section> sectionsVertical;
	private List<Section> sectionsHorizontal;
	/**
	 * Running sum of item sizes, kept by addItem.
	 */
	private Integer mTotalSize;
	private Integer navmodeh;
	private Integer navmodev;
	private Integer nextpagh;
	private Integer nextpagv;
	private Integer mIpadh;
	private Integer mIpadv;

	/**
	 * Per-orientation caches of one-page lists, filled on the first getPages call when paging is
	 * page by page.
	 */
	List<List<Page>> mStackPageLandscape;
	List<List<Page>> mStackPagePortrait;

	/**
	 * -1 marks a total that has not been counted yet.
	 */
	int mTotalPagePortrait;
	int mTotalPageLandscape;

	/*******************************************************************
	 * Constructor
	 *******************************************************************/
	public IssueItems()
	{
		list = new ArrayList<Item>();
		listRsrc = new ArrayList<RsrcType>();
		sectionsVertical = new ArrayList<Section>();
		sectionsHorizontal = new ArrayList<Section>();
		mStackPageLandscape = new ArrayList<List<Page>>();
		mStackPagePortrait = new ArrayList<List<Page>>();
		mTotalPagePortrait = -1;
		mTotalPageLandscape = -1;
		mTotalSize = 0;
		// Navigation and next-page values start at 1 and the two pad values at 0.
		setNavmodeh(1);
        setNavmodev(1);
        setNextpagh(1);
        setNextpagv(1);
        setmIpadh(0);
        setmIpadv(0);
	}
	/*******************************************************************
	 * Methods
	 *******************************************************************/
	public void addItem(Item currentItem)
	{
		// The item's size is unboxed here, so it must be set before the item is added.
		mTotalSize += currentItem.getSize();
		list.add(currentItem);
	}

	public void addRsrc(RsrcType rsrc)
	{
		listRsrc.add(rsrc);
	}
	
	/**
	 * Linear search returning the list index of the first item with that id, or -1.
	 */
	public int getIndexItemById(int idItem) {
		int position = -1;
		for (int i = 0; i < getItems().size(); i++) {
			Item aux = getItems().get(i);
			// The item id is unboxed for this comparison, so an item with no id throws.
			if (aux.getId() == idItem) {
				position = i;
				break;
			}
		}
		return position;
	} 

	/**
	 * Returns the index of the first item whose pages for the given orientation include the page,
	 * or 0 when none does.
	 */
	public int getIndexItemContainingPage(int pageID, DeviceUtils.Orientation orientation){
		int idx = 0;
		for (Item item : getItems()) {
			if(item.getPageWithID(pageID, orientation) != null){
				return idx;
			}
			idx++;
		}
		return 0;
	}
	public Item getItemById(int idItem) 
	{
		for (Item item : getItems()) 
		{
			if(item.getId() == idItem)
			{
				return item;
			}
		}
		return null;
	}
    /**
     * Checks only the pages for the device's current orientation, so the result follows rotation.
     */
    public Item getItemContainPage(int idPage)
    {
        for (Item item : getItems())
        {
            if(item.getPageWithID(idPage,DeviceUtils.getDeviceOrientation()) != null)
            	return item;
        }
        return null;
    }


	/*******************************************************************
	 * Getters / Setters
	 *******************************************************************/
	
	public Integer getmIpadh() {
		return mIpadh;
	}

	public void setmIpadh(Integer mIpadh) {
		this.mIpadh = mIpadh;
	}

	public Integer getmIpadv() {
		return mIpadv;
	}

	public void setmIpadv(Integer mIpadv) {
		this.mIpadv = mIpadv;
	}
	
	public List<Item> getItems()
	{
		return list;
	}

	public List<RsrcType> getListRsrc()
	{
		return listRsrc;
	}

	public int getNavmodeh()
	{
		return navmodeh;
	}
	
	public int getNavmodev()
	{
		return navmodev;
	}

	/**
	 * Returns the number of pages that have to be jumped for the current device orientation.
	 * A value of 0 means one item per position.
	 */
	public int getNextPagByOrientation()
	{
		if(DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.LANDSCAPE)
		{
			return getNextpagh();
		}
		return getNextpagv();
	}

	public Integer getNextpagh()
	{
		return nextpagh;
	}

	public Integer getNextpagv()
	{
		return nextpagv;
	}

	/**
	 * Returns the pages to display at the given index for the current orientation.
	 * @return Pages list to display.
	 */
	public List<Page> getPages(int idx) {

		List<Page> pages = null;
		// Item mode: the index picks an item, and all of its pages for the orientation are shown
		// together.
		if(getNextPagByOrientation() == 0){
			pages = getItems().get(idx).getPagesForOrientation();
		}else{
			// Page mode: the stack is built only while empty, wrapping each page in its own list.
			// For example, items with 2 and 3 pages give 5 entries, and index 3 is the second page
			// of the second item.
			if(getStackPagesByOrientation().size() == 0){
				for (Item i: getItems())
				{
					for(Page p : i.getPagesForOrientation())
					{
						List<Page> p1 = new ArrayList<>();
						p1.add(p);
						getStackPagesByOrientation().add(p1);
					}
				}
			}
			// An index past the end of the stack throws IndexOutOfBoundsException.
			pages = getStackPagesByOrientation().get(idx);
		}

		return pages;
	}

	public String getSectionAtIndex(int position)
	{
		return sectionsVertical.get(position).getSectionName();
	}

	private List<Section> getSectionsByOrientation() {
		// Landscape uses the horizontal list, and any other orientation uses the vertical one.
		return DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.LANDSCAPE ? sectionsHorizontal :  sectionsVertical;
	}

	/**
	 * Builds the section list for the current orientation on the first call and returns that same
	 * list afterwards.
	 */
	public List<Section> getSections()
	{
		List<Section> sections = getSectionsByOrientation();
		if (sections.isEmpty())
		{
			String lastSection = "";
			int count = 0;
			for (Item item : getItems())
			{
				String sect = item.getSect();
				if (!TextUtils.isEmpty(sect))
				{
					// A new section starts only when the name differs from the previous non-empty
					// one, so items with an empty name stay in the running section.
					if (lastSection.compareTo(sect) != 0)
					{
						// count is the position where this item starts, in items or pages
						// depending on the mode. For example, in item mode sections x, x, y put x
						// at 0 and y at 2, while in page mode with 3 pages per item y starts at 6.
						Section auxSec = new Section(count, item.getSect());
						if(!sections.contains(auxSec))
						{
							sections.add(auxSec);
						}
						lastSection = item.getSect();
					}
				}
				if (getNextPagByOrientation() == 0)
				{
					count++;
				}
				else
				{
					// The item's page count for this orientation is unboxed, so it must be set.
					count += item.getNumPageByCurrentOrientation(DeviceUtils.getDeviceOrientation());
				}
			}
		}
		return sections;
	}

	private List<List<Page>> getStackPagesByOrientation() {
		return DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.LANDSCAPE ? mStackPageLandscape : mStackPagePortrait;
	}

	/**
	 * This method returns the total amount of pages depending on the orientation given
	 * @param orientation Orientation to process
	 * @return Total amount of pages.
	 */
	public int getTotalPageNumByOrientation(DeviceUtils.Orientation orientation)
	{
		int numPag;
		if (orientation == DeviceUtils.Orientation.LANDSCAPE)
		{
			// Counted once per orientation from the items' page lists, so items added later don't
			// change the cached total.
			if (mTotalPageLandscape != -1)
			{
				numPag = mTotalPageLandscape;
			}
			else
			{
				mTotalPageLandscape = 0;
				for (Item i: getItems())
				{
					mTotalPageLandscape+= i.getLandscape().getPages().size();
				}
				numPag = mTotalPageLandscape;
			}
		}
		else
		{
			if (mTotalPagePortrait != -1)
			{
				numPag = mTotalPagePortrait;
			}
			else
			{
				mTotalPagePortrait = 0;
				for (Item i: getItems())
				{
					mTotalPagePortrait+= i.getPortrait().getPages().size();
				}
				numPag = mTotalPagePortrait;
			}
		}
		return numPag;
	}

	public Integer getTotalSize()
	{
		return mTotalSize;
	}

	/*******************************************************************
	 * Setters
	 *******************************************************************/
	public void setItems(List<Item> items) {
		this.list = items;
	}

	public void setNavmodeh(Integer navmodeh) {
		// A null navigation mode becomes 0, whereas a null next-page value in the setters below
		// keeps the previous one.
		if(navmodeh != null)
		{
			this.navmodeh = navmodeh;
		}else{
            this.navmodeh = 0;	
		}
	}

	public void setNavmodev(Integer navmodev) {
		if(navmodev != null)
		{
			this.navmodev = navmodev;
		}else{
            this.navmodev = 0;	
		}
	}

	public void setNextpagh(Integer nextpagh) {
		if(nextpagh != null)
		{
			this.nextpagh = nextpagh;
		}
	}

	public void setNextpagv(Integer nextpagv) {
		if(nextpagv != null)
		{
			this.nextpagv = nextpagv;
		}
	}
	
	public void setTotalSize(Integer totalSize) {
		this.mTotalSize = totalSize;
	}

	/*******************************************************************/
	@Override
	public String toString() {
		return "IssueItems [navmodeh=" + this.navmodeh
				+ ", navmodev=" + this.navmodev + ", nextpagh=" + this.nextpagh + ", nextpagv=" + this.nextpagv
				+ ", list=" + this.list + ", sections=" + this.sectionsVertical
				+ "]";
	}
	
	/**
	 * True only when both pad values are 1. Both are unboxed, so neither may be null.
	 */
	public boolean isFourThirds(){
		return mIpadh == 1 && mIpadv == 1;
	}

}
