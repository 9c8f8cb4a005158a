/*
 * Page item video for older platforms that never plays inline. It draws the poster beneath its
 * children, and on a tap or autoplay it launches the full-screen player activity with the video
 * URI, event data and item. Offline taps on non-local items show a message instead; autoplay in
 * that case does nothing, and onRestart has nothing to reset.
 */
package com.galdaro.visor.views.pageitems.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.activities.v8.VideoPlayerFullScreen8;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Video;

public class VideoView8 extends VideoView {

	/**
	 * Set asynchronously by drawPoster; stays null if loading fails or is cancelled.
	 */
	private Drawable mPosterDrawable;

	public VideoView8(Context context, Video content, ViewPagerPage.ParentInfo parentInfo) {
		super(context, content, parentInfo);
		if (!TextUtils.isEmpty(mPageItem.getPoster())) {
			drawPoster();
		}
	}

	private void drawPoster() {
		if (mPosterDrawable == null) {
			String imgPathOnDisc = "file://" + VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + mPageItem.getPoster();
			ImageLoaderWrapper.loadImage(imgPathOnDisc, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mPosterDrawable = new BitmapDrawable(getResources(), loadedImage);
					postInvalidate();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// There is no playback state here, so the poster is painted whenever it is loaded, before
		// the children draw.
		if (mPosterDrawable != null) {
			mPosterDrawable.setBounds(0, 0, getWidth(), getHeight());
			mPosterDrawable.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public void onTapConfirmed() {
		if (!NetworkUtils.isConnected() && !mPageItem.getLocal()) {
			Toast.makeText(getContext(), ResourceResolver.getTextByLevel("text_disconnected_info"), Toast.LENGTH_LONG)
					.show();
			return;
		}
		openVideo();
	}

	private void openVideo() {
		// Sends cameFromEmbeded as false with videoUri, the same extras the API 14 view sends for
		// items that start full screen.
		Intent subActivity = new Intent(getContext(), VideoPlayerFullScreen8.class);
		subActivity.putExtra("cameFromEmbeded", false);
		subActivity.putExtra("videoUri", getVideoUri());
		subActivity.putExtra("eventData", mEventDataPlay.toJSON().toString());
		subActivity.putExtra("pageItem", (Parcelable) mPageItem);
		IPVDualPagerActivity.getInstance().startActivity(subActivity);
	}

	@Override
	protected void onAutoplay() {
		if (NetworkUtils.isConnected() || mPageItem.getLocal())
			openVideo();
	}

	@Override
	protected void onRestart() {
	}
}
