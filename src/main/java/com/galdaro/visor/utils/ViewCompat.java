/*
 * Sets a view's background through setBackgroundDrawable below API 16 and setBackground from 16
 * up. Null views are ignored, and drawable callbacks can be detached.
 */
package com.galdaro.visor.utils;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewCompat {

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void setBackground(final View view, final Drawable drawable) {
		if (view != null) {
			// VersionUtils reads the SDK level once; a value that fails to parse counts as the
			// newest, so setBackground is used.
			if (VersionUtils.isBeforeJellyBean()) {
				view.setBackgroundDrawable(drawable);
			} else {
				view.setBackground(drawable);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void setBackground(final View view, final BitmapDrawable bmpDrawable) {
		if (view != null) {
			if (VersionUtils.isBeforeJellyBean()) {
				view.setBackgroundDrawable(bmpDrawable);
			} else {
				view.setBackground(bmpDrawable);
			}
		}
	}

	public static void unbindDrawable(final Drawable d) {
		if (d != null) {
			// Clearing the callback stops the drawable from calling back into the view it was
			// attached to.
			d.setCallback(null);
		}
	}

}
