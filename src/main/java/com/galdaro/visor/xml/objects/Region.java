package com.galdaro.visor.xml.objects;

import android.graphics.Rect;

/**
 * Una zona (x, y, ancho, alto) de un elemento de página, p.ej. cada zona de un ArtLink.
 */
public class Region {

	private Rect mRect = new Rect();

	public void setRect(int x, int y, int w, int h) {
		mRect = new Rect(x, y, x + w, y + h);
	}

	public Rect getRect() {
		return mRect;
	}
}
