/*
 * Full-size slide view: an image fills the view, and a caption bar along the bottom slides out of
 * sight and back when tapped. Only the constructor that takes a Slide builds the children; the
 * others leave the view empty. The image comes from the shared memory cache when it is there;
 * otherwise it loads asynchronously behind a centered spinner and is then cached. Both caption
 * animations report to this view, which uses their start and end callbacks to block taps
 * mid-animation and to clear the text once it is hidden.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.xml.objects.Slide;

public class GalleryView extends RelativeLayout implements Animation.AnimationListener {

	private TextView mCaption;
	private ImageView mPhoto;
	private Slide mSlide;
	private boolean mIsEmbbed;
	private Animation mAnimationOut;
	private Animation mAnimationIn;
	private boolean mIsAnimating;
	/**
	 * Boxed, and set to false only by the Slide constructor; the other constructors leave it null.
	 */
	private Boolean isHideCaption;
	private ProgressBar mSpiner;

	public GalleryView(Context context) {
		super(context);
	}

	public GalleryView(Context context, Slide slide, boolean isEmbbed) {
		super(context);
		mSlide = slide;
		mIsEmbbed = isEmbbed;
		isHideCaption = false;
		initGalleryView();
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initGalleryView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		setBackgroundColor(Color.TRANSPARENT);
		initAnimations();
		initPhoto();
		initText();
	}

	private void initAnimations() {
		mAnimationOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_out);
		mAnimationOut.setAnimationListener(this);
		mAnimationIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_in);
		mAnimationIn.setAnimationListener(this);
	}
	
	/**
	 * Shared by the cache-hit path and the loader callback; the null check covers the cache hit,
	 * where no spinner was created.
	 */
	private void bitmapLoaded(Bitmap bmp) {
		if (mSpiner!=null)
			mSpiner.setVisibility(View.GONE);
		setBackgroundColor(Color.TRANSPARENT);
		mPhoto.setImageBitmap(bmp);
	}

	private void initPhoto() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPhoto = new ImageView(getContext());
		mPhoto.setLayoutParams(params);
		if (!mIsEmbbed)
			mPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(mPhoto);

        // Embedded slides use getSrc and keep the default scale type; other slides use getFsze,
        // scaled with CENTER_INSIDE so the whole image fits.
        String coverUrl = mIsEmbbed ? mSlide.getSrc().toString() : mSlide.getFsze().toString();

        if(!URLUtil.isValidUrl(coverUrl)) {
            // not a URL: treat it as a path relative to the output folder
            String pathOutputFolder = VisorApp.getContext().getFullPathOutputFolder();
            coverUrl = "file://" + pathOutputFolder + coverUrl;
        }

		if (coverUrl != null) {
			Bitmap bmp = (Bitmap) ImageLoaderWrapper.getInstance().getMemoryCache().get(coverUrl);
			if (bmp!=null) {
				bitmapLoaded(bmp);
			}
			else {
				initSpiner();
				ImageLoaderWrapper.loadImage(coverUrl, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						mSpiner.setVisibility(View.VISIBLE);
						setBackgroundColor(Color.BLACK);
					}
					
					// A failed load leaves the spinner and the black background showing.
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ImageLoaderWrapper.getInstance().getMemoryCache().put(imageUri, loadedImage);
						bitmapLoaded(loadedImage);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		}
	}
	
	private void initSpiner() {
		if (mSpiner==null) {
			mSpiner = new ProgressBar(getContext());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mSpiner.setLayoutParams(lp);
			addView(mSpiner);
		}
	}

	private void initText() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		mCaption = new TextView(getContext());
		mCaption.setPadding(15, 15, 15, 15);
		mCaption.setLayoutParams(params);
		mCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.caption_text_size));
		mCaption.setTextColor(Color.WHITE);
		mCaption.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Taps during either animation are dropped. Hiding starts the out animation and
				// onAnimationEnd empties the text; showing puts the caption text back before the
				// in animation starts.
				if (!mIsAnimating) {
					if (isHideCaption) {
						isHideCaption = false;
						view.clearAnimation();
						((TextView) view).setText(mSlide.getCaption());
						view.startAnimation(mAnimationIn);
					} else {
						isHideCaption = true;
						view.clearAnimation();
						view.startAnimation(mAnimationOut);
					}
				}
			}
		});
		mCaption.setText(mSlide.getCaption());
		addView(mCaption);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs for both animations; the flag tells whether the animation that ended was hiding the
		// caption.
		if (isHideCaption)
			mCaption.setText("");
		mIsAnimating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		mIsAnimating = true;
	}

	/**
	 * Drops the slide and caption references and the image view's bitmap; a bitmap taken from or
	 * put into the memory cache stays there.
	 */
	@Override
	protected void onDetachedFromWindow() {
		mSlide = null;
		mPhoto.setImageBitmap(null);
		mCaption = null;
		super.onDetachedFromWindow();
	}
}
