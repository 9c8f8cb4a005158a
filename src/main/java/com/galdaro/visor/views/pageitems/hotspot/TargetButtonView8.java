/*
 * Target view without animation. Showing sets it VISIBLE at once and loads its image into the
 * background asynchronously, and hiding sets it GONE.
 */
package com.galdaro.visor.views.pageitems.hotspot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.TargetButton;

public class TargetButtonView8 extends TargetButtonView {

	public TargetButtonView8(Context context, TargetButton obj, ViewPagerPage.ParentInfo parentInfo) {
		super(context, obj, parentInfo);
		// This call runs again after the one in the base constructor.
		startAutoplayChilds();
	}

	@Override
	public boolean drawBackground(final String imgName) {

		boolean ret = false;

		if (!TextUtils.isEmpty(imgName)) {

			// The view becomes visible before the image arrives, so the old background shows until
			// the load completes.
			setVisibility(View.VISIBLE);

			StringBuilder sb = new StringBuilder();
			sb.append("file://");
			sb.append(VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder());
			sb.append(imgName);

			ImageLoaderWrapper.loadImage(sb.toString(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
					ViewCompat.setBackground(TargetButtonView8.this, new BitmapDrawable(getResources(), bmp));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			// True means a load was requested, not that it succeeded.
			ret = true;
		}

		return ret;
	}

	@Override
	protected void hide() {
		// GONE also frees the view's layout space, unlike INVISIBLE.
		setVisibility(View.GONE);
	}
}
