package com.galdaro.visor.xml.objects;

import android.graphics.Rect;

/**
 * La zona de un artículo en una página (&lt;art id l t r b showicon/&gt;).
 */
public class Art {

	private Integer id;
	private boolean showIcon;
	private Rect region = new Rect();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}

	public void setRegion(int l, int t, int r, int b) {
		region = new Rect(l, t, r, b);
	}
}
