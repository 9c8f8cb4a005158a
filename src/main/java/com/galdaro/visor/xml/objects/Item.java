/*
 * Describes one content item of an issue, with separate portrait and landscape page sets and a
 * page count for each. Page lookups either take an orientation or read the device's current one,
 * so their results follow rotation. Each page count is copied into its page set when that set is
 * assigned, which makes the order of setter calls matter.
 */
package com.galdaro.visor.xml.objects;

import com.galdaro.visor.utils.DeviceUtils;

import java.util.List;

/*******************************************************************
 * MAS Issue Content Item XML Object
 *******************************************************************/
public class Item
{
	/*******************************************************************
	 * Attributes
	 *******************************************************************/
	private String check;
	private Integer horzPagNum;
	private Integer id;
	private String name;
	private String sect;
	private Integer size;
	private Integer vertPagNum;
	private PortraitPage portrait;
	private LandscapePage landscape;

	/**
	 * First page index per orientation, set from outside and returned by
	 * getFirstPageIndexOrientation.
	 */
	private int mHorzFirstIndexPage;
	private int mVertFirstIndexPage;

	/*******************************************************************
	 * Constructor
	 *******************************************************************/
	public Item()
	{
		// Both page sets exist from the start, so the getters return an empty set rather than null
		// until one is replaced.
		portrait = new PortraitPage();
		landscape = new LandscapePage();
	}

	/*******************************************************************
	 * Getters / Setters
	 *******************************************************************/
	public PortraitPage getPortrait()
	{
		return portrait;
	}

	public void setPortrait(PortraitPage portrait)
	{
		// Copies the current vertical count into the page set, so setVertPagNum must run first;
		// otherwise null is copied in.
		portrait.setVertPagNum(vertPagNum);
		this.portrait = portrait;
	}

	public LandscapePage getLandscape()
	{
		return landscape;
	}

	public void setLandscape(LandscapePage landscape)
	{
		// Same ordering rule as setPortrait: setHorzPagNum must run first.
		landscape.setHorzPagNum(horzPagNum);
		this.landscape = landscape;
	}

	public String getCheck()
	{
		return check;
	}

	public void setCheck(String check)
	{
		this.check = check;
	}

	public Integer getHorzPagNum() 
	{
		return horzPagNum;
	}

	public void setHorzPagNum(Integer horzPagNum) 
	{
		this.horzPagNum = horzPagNum;
	}

	public Integer getId() 
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public String getSect()
	{
		return sect;
	}

	public void setSect(String sect) 
	{
		this.sect = sect;
	}

	public Integer getSize()
	{
		return size;
	}

	public void setSize(Integer size)
	{
		this.size = size;
	}
	
	public Integer getVertPagNum() 
	{
		return vertPagNum;
	}

	public void setVertPagNum(Integer vertPagNum)
	{
		this.vertPagNum = vertPagNum;
	}


	public int getNumPageByCurrentOrientation(DeviceUtils.Orientation orientation){

		// The chosen count is unboxed to int, so it must be set for that orientation.
		return orientation == DeviceUtils.Orientation.LANDSCAPE ? getHorzPagNum() : getVertPagNum();
	}

	public List<Page> getPagesForOrientation(){
		List<Page> pages = null;
		// Returns null for an orientation that is neither landscape nor portrait.
		switch (DeviceUtils.getDeviceOrientation()){
			case LANDSCAPE:
				pages = landscape.getPages();
				break;
			case PORTRAIT:
				pages = portrait.getPages();
				break;
		}
        return pages;
    }

	/**
	 * Searches for the Page specified with the given ID among the pages of the given orientation.
	 * @param idPage Page ID to search
	 * @param orientation Orientation whose pages are searched
	 * @return The Page, null otherwise.
	 */
	public Page getPageWithID(int idPage, DeviceUtils.Orientation orientation)
	{
		return orientation == DeviceUtils.Orientation.LANDSCAPE ? landscape.getPageWithID(idPage) : portrait.getPageWithID(idPage);
	}

    public int getIndexPageWithId(int mIdPage){

        // Searches the current orientation's pages and returns the position within this item, or
        // -1.
        List<Page> pages = getPagesForOrientation();
        for(int i = 0; i< pages.size(); i++) {
            if(pages.get(i).getId() == mIdPage) {
                return i;
            }
        }
        return -1;
    }

	public int getFirstPageIndexOrientation() 
	{
		// Picks the stored index that matches the device's current orientation.
		return DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.LANDSCAPE ? mHorzFirstIndexPage : mVertFirstIndexPage;
	}

	public void setVertIndexPage(int idx){
		mVertFirstIndexPage = idx;
	}

	public int getVertIndexPage(){
		return mVertFirstIndexPage;
	}

	public void setHorzIndexPage(int idx){
		mHorzFirstIndexPage = idx;
	}

	public int getHorzIndexPage(){
		return mHorzFirstIndexPage;
	}

	@Override
	public boolean equals(Object o){
		// Items are equal when their ids match. The argument is cast to Item and both ids are
		// unboxed, so it must be a non-null Item that has an id.
		if(this.getId().intValue() == ((Item)o).getId().intValue()) {
			return true;
		} else {
			return false;
        }
    }

	/*******************************************************************/
	@Override
	public String toString() {
		return "Item [check=" + check + ", horzPagNum=" + horzPagNum
				+ ", id=" + id + ", name=" + name + ", sect=" + sect
				+ ", size=" + size + ", vertPagNum=" + vertPagNum
				+ ", portrait=" + portrait + ", landscape=" + landscape + "]";
	}
}
