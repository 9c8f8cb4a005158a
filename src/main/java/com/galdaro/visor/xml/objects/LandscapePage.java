package com.galdaro.visor.xml.objects;

import java.util.ArrayList;
import java.util.List;

public class LandscapePage 
{
	/*******************************************************************
	 * Attributes
	 *******************************************************************/
	private String thmb;
	private Integer horzPagNum;
	private List<Page> pages;
	
	/*******************************************************************
	 * Constructor
	 *******************************************************************/
	public LandscapePage()
	{
		// One page per screen until setHorzPagNum is called.
		horzPagNum = 1;
		pages = new ArrayList<Page>();
	}
	
	/*******************************************************************
	 * Getters / Setters
	 *******************************************************************/
	public String getThmb() 
	{
		return thmb;
	}

	public void setThmb(String thmb)
	{
		this.thmb = thmb;
	}

	public List<Page> getPages() 
	{

		// Writes horzPagNum into every page on each call, so pages added before setHorzPagNum
		// still report the final value.
		for(Page page : pages){
			page.setPagNumPerPage(horzPagNum);
		}
		return pages;
	}
	
	public void addPage(Page page)
	{
		pages.add(page);
	}
	
	/**
	 * This method searches in the internal list of pages and returns the Page with the ID used as parameter
	 * @param idPage ID of the Page
	 * @return The Page, null otherwise.
	 */
	public Page getPageWithID(int idPage)
	{
		// First page with a matching id, or null.
		Page mPage = null;
		for (Page page : pages) 
		{
			if(page.getId() == idPage)
			{
				mPage = page;
				break;
			}
		}
		return mPage;
	}
	
	/*******************************************************************/
	@Override
	public String toString() {
		return "LandscapePage [thmb=" + thmb + ", page=" + pages + "]";
	}

	public void setHorzPagNum(Integer horzPagNum) {
		this.horzPagNum = horzPagNum;
	}
}
