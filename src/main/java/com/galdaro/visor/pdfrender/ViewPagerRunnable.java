/*
 * Runnable tagged with a fixed page position, which the queue uses to file and filter it.
 */
package com.galdaro.visor.pdfrender;

public abstract class ViewPagerRunnable implements Runnable{
	private int mPosition;
	
	public ViewPagerRunnable(int position) {
		super();
		mPosition = position;
	}
	
	public int getPosition(){
		return mPosition;
	}
}
