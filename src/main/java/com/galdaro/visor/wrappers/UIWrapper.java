/*
 * Applies images resolved through ResourceResolver at a given level to views, either as
 * backgrounds or as button bitmaps, and does nothing when the view is null. The
 * repeated-background path casts the resolved drawable to BitmapDrawable, then tiles it on both
 * axes with anti-aliasing before setting it through ViewCompat.
 */
package com.galdaro.visor.wrappers;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;

import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ViewCompat;

public class UIWrapper {

    public static void setBackground(View v, String file, ResourceResolver.Level level) {
	if (v != null) {
	    ViewCompat.setBackground(v, ResourceResolver.getDrawableByLevel(v.getContext(), file, level));
	}
    }

    public static void setImageBitmap(ImageButton v, String file, ResourceResolver.Level level) {
	if (v != null) {
	    v.setImageBitmap(ResourceResolver.getImageByLevel(v.getContext(), file, level));
	}
    }

    public static void setRepeatedBackgroundByLevel(View view, String bgName, ResourceResolver.Level level) {
	if (view != null) {
	    BitmapDrawable bg = (BitmapDrawable) ResourceResolver.getDrawableByLevel(view.getContext(), bgName, level);
	    setRepeatedBackground(view, bg);
	}
    }

    /**
     * Changes the passed drawable itself, so the tiling and anti-aliasing stay on that instance;
     * callers must pass a non-null view and drawable, since neither is checked here.
     */
    public static void setRepeatedBackground(View view, BitmapDrawable bg) {
	bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	bg.setAntiAlias(true);
	ViewCompat.setBackground(view, bg);
    }

}
