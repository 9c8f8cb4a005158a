/*
 * Keeps buffer numbers in a fixed array ordered from least recently used at index 0 to most recent
 * in the last slot, with null for empty slots. addToCache appends a number, or moves it to the end
 * through markNew if present, and returns what fell off the front.
 */
package com.galdaro.visor.pdfrender;

import java.util.Vector;

/**
 * implementación LRU de caché
 * 
 */
public class LRUCache {
	protected Integer[] mCache;
	
	public LRUCache(int size){
		mCache = new Integer[size];
	}
	
	/**
	 * Matches by reference, shifts the later entries left one place and puts o last. The result
	 * tells whether it was found.
	 */
	public synchronized boolean markNew(Integer o){
		synchronized (mCache) {
			int index = -1;
			int i = 0;
			for (i = 0; i < mCache.length; i++)
			{
				if ((mCache[i]!=null) && (mCache[i] == o))
				{
					index = i;
					break;
				}
			}
			if (index > -1)
			{
				for(i = index+1; i < mCache.length; i++){
					mCache[i-1] = mCache[i];
				}
				mCache[mCache.length-1] = o;
			}
			return (index > -1);
		}
	}

	public synchronized boolean isFull()
	{
		boolean isFull = true;
		for (int i = 0; i < mCache.length; i++)
		{
			if(mCache[i]==null){
				isFull = false;
				break;
			}
		}
		return isFull;
	}
	public synchronized Integer addToCache(Integer o){
		synchronized (mCache) {
			Integer ret = null;
			
			boolean existed = this.markNew(o);
			if(!existed){
				ret = mCache[0];
				int startingIndex = 1;
				//si hay sitio
				for(int i = mCache.length - 1; i >= 2; i--){
					if(mCache[i]==null){
						startingIndex = i+1;
						break;
					}
				}
				//mover uno hacia abajo
				for(int i = startingIndex; i < mCache.length; i++){
					mCache[i-1] = mCache[i];
				}
				//añadir uno nuevo
				mCache[mCache.length-1] = o;
			}
			return ret;
		}
	}

	public synchronized Object[] getValues(){
		return mCache.clone();
	}
	public synchronized void remove(Vector<Object> value){
		for(Object o : value){
			for(int i = 0; i < mCache.length; i++){
				if(mCache[i] == o){
					mCache[i] = null;
					break;
				}
			}
		}

	}
	public synchronized void resample(int leftX, int maxIndex){
		if(leftX > 0 && leftX < mCache.length){
			int len = mCache.length;
			Integer[] newCache = new Integer[leftX];
			// Se descartan las primeras posiciones y las que quedan por encima de maxIndex se rellenan con índices nuevos
			int leftAdded = len-leftX;
			// Keeps the last leftX entries, and the first leftX-(maxIndex+1) of them are replaced
			// by numbers counting up from maxIndex+1. With 6 slots, leftX 4 and maxIndex 1, the
			// result is [2, 3, old slot 4, old slot 5].
			int rightAdded = leftX - (maxIndex + 1);
			for(int i = len-leftX; i < len; i++){
				int index = i-leftAdded;
				if(index < rightAdded){
					newCache[index] = maxIndex + 1 + index;
				}
				else{
					newCache[index] = mCache[i];
				}
			}
			mCache = newCache;
		}
	}
}
