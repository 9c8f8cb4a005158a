/*
 * Loads the image from the issue's output folder into an ImageView added first among the children
 * at zero size. Each size change then gives it a scaled size and negative margins, so the region
 * shows the image from offx, offy onward.
 */
package com.galdaro.visor.views.pageitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Embeded;

/**
 * Contenido embebido: la imagen src, de embededw x embededh puntos, vista por la región del item
 * desplazada offx/offy puntos. Se escala con el tamaño de la región.
 */
@SuppressLint("ViewConstructor")
public class EmbededView extends PageItemView<Embeded> {

	private ImageView mContent;

	public EmbededView(Context context, Embeded embeded, ViewPagerPage.ParentInfo parentInfo) {
		super(context, embeded, parentInfo);
		mContent = new ImageView(context);
		mContent.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mContent, 0, new LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP));
		ImageLoaderWrapper.displayImage("file://" + VisorApp.getContext().getFullPathOutputFolder() + mPageItem.getSrc(), mContent);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Pixels per point are the current width over the item width, or 1 if that width is not
		// positive. For example, 200 points shown at 400 px gives 2, so embededw 500 becomes 1000
		// px and offx 30 becomes a margin of -60.
		float scale = mPageItem.getWidth() > 0 ? (float) w / mPageItem.getWidth() : 1f;
		final LayoutParams params = new LayoutParams(Math.round(mPageItem.getEmbededw() * scale), Math.round(mPageItem.getEmbededh() * scale),
				Gravity.LEFT | Gravity.TOP);
		params.leftMargin = -Math.round(mPageItem.getOffx() * scale);
		params.topMargin = -Math.round(mPageItem.getOffy() * scale);
		// Posted so the new params are applied after the current layout pass, not inside it.
		post(new Runnable() {
			@Override
			public void run() {
				mContent.setLayoutParams(params);
			}
		});
	}
}
