/*
 * One rectangular tile of a PDF page at a given scale. Its grid position and cache key are derived
 * from the rectangle, and the grid cell is turned back into PDF page coordinates for rendering.
 */
package com.galdaro.visor.pdfrender;

import android.graphics.Rect;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Page;

public class Tile
{
	public Rect mRect;
	public int mPageId;
	public float mScale;
	private int mPositionX, mPositionY;
	private boolean mPrior;
	public Page mPage;
	private String mCacheId;
	public int TILE_WIDTH;
	public int TILE_HEIGHT;
	
	
	public Tile(Page pdfPage, Rect rect, float scale, int pageId, int TILE_WIDTH, int TILE_HEIGHT, boolean bPrio)
	{
		mRect = rect;
		mScale = scale;
		mPageId = pageId;
		mPage = pdfPage;
		mPrior = bPrio;
		this.TILE_WIDTH = TILE_WIDTH;
		this.TILE_HEIGHT = TILE_HEIGHT;
		
		// Integer division gives the grid cell, so the tile sizes must be nonzero. For example, a
		// left of 700 with width 256 gives column 2.
		mPositionX = (int) Math.floor(mRect.left/TILE_WIDTH);
		mPositionY = (int) Math.floor(mRect.top/TILE_HEIGHT);
		// Built by RenderCache.createID from this page, zoom and position. Page 3 at zoom 1.5 in
		// column 2, row 0 gives 3_1.50_2_0, with the decimal mark set by the default locale.
		mCacheId = RenderCache.createID(String.valueOf(getPageId()),
										getZoom(),
										getPositionX(),
										getPositionY());
	}
	
	public Page getPage()
	{
		return mPage;
	}
	
	public int getPageId()
	{
		return mPageId;
	}
	
	public float getZoom()
	{
		return mScale;
	}
	
	public int getTileX(){
		return mRect.left;
	}
	public int getTileY(){
		return mRect.top;
	}

	public int getPositionX()
	{
		return mPositionX;
	}

	public int getPositionY()
	{
		return mPositionY;
	}
	
	/**
	 * Obtiene el identificador del Tile
	 * 
	 * @return Cadena del tipo: pageId_zoom_positionX_positionY
	 */
	public String getId(){
		return mCacheId;
	}

	public boolean isPrior(){
		return mPrior;
	}
	
	public pdftron.PDF.Rect getRectTRON(){
		pdftron.PDF.Rect rectResult = null;
		try {
			// PDF page y grows upward, so rows are flipped against the page height. With height
			// 792 and tile height 256, row 0 spans 536 to 792. On PDFNetException, null is
			// returned.
			rectResult = new pdftron.PDF.Rect(mPositionX*TILE_WIDTH,
					mPage.getPageHeight() - (mPositionY+1)*TILE_HEIGHT,
					(mPositionX+1)*TILE_WIDTH,
					mPage.getPageHeight() - mPositionY*TILE_HEIGHT);
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
		return rectResult;
	}
	public String getPositionStr(){
		// The row is printed before the column.
		return "( " + mPositionY + ", " + mPositionX + " )";
	}
	@Override
	public String toString() {
		return "Tile " +
				"[" + getPositionStr() + ", " +
				 "mScale=" + String.format("%.3f", mScale) + ", " +
				 "mPage=" + mPageId +
				 "]";
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if(o instanceof Tile){
			Tile oT = (Tile)o;
			// Only scale, page id and grid position count, and scale is compared exactly. The
			// rect, priority and page object are ignored.
			if(this.mScale == oT.mScale &&
					this.mPageId == oT.mPageId &&
					this.mPositionX == oT.mPositionX &&
					this.mPositionY == oT.mPositionY){
				equal = true;
			}
		}
		return equal;
	}

	
	
}
