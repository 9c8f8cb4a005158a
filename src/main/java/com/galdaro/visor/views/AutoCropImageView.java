package com.galdaro.visor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView que recorta la imagen para llenar su caja, centrada, sin deformarla.
 */
public class AutoCropImageView extends ImageView {

	public AutoCropImageView(Context context) {
		this(context, null);
	}

	public AutoCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}
}
