package com.galdaro.visor.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Página del lector cuyo PDF no está en disco: sólo muestra un texto (el nombre de la página).
 */
public class ViewPagerPageEmpty extends FrameLayout {

	private final TextView mInfoText;

	public ViewPagerPageEmpty(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		mInfoText = new TextView(context);
		mInfoText.setTextColor(Color.DKGRAY);
		addView(mInfoText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setInfoText(String text) {
		mInfoText.setText(text);
	}
}
