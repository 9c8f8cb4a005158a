/*
 * Base renderer holding one data object and the layout id used to render it.
 */
package com.galdaro.visor.views.adapters;

public abstract class SimpleRenderer<T> implements Renderer<T> {

	protected T mData;
	protected int mLayoutId;
	
	public SimpleRenderer(T data, int layout) {
		mData = data;
		mLayoutId = layout;
	}
	
}
