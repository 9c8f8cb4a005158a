/*
 * Animated target view for API 11 and later. It starts transparent when a show effect is set. Once
 * its image loads, it starts child autoplay and runs a show animator chosen by showfx, or jumps to
 * opaque when there is none. hide runs a hide animator chosen by hidefx, and when it ends,
 * initialState resets translation, alpha and visibility. Each prepare call builds a fresh
 * ObjectAnimator on translationX, translationY or alpha and attaches a shared listener, which
 * removes itself when the animator ends.
 */
package com.galdaro.visor.views.pageitems.hotspot;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.TargetButton;
import com.galdaro.visor.xml.objects.Button;

@TargetApi(11)
public class TargetButtonView11 extends TargetButtonView {

	/**
	 * Rebuilt by each prepare call and null until the first one.
	 */
	private ObjectAnimator mShowAnimation;
	private ObjectAnimator mHideAnimation;

	/**
	 * Start and end translations of the last slide-in animation.
	 */
	private float mFrom;
	private float mTo;

	@SuppressLint("NewApi")
	public TargetButtonView11(Context context, TargetButton obj, ViewPagerPage.ParentInfo parentInfo) {
		super(context, obj, parentInfo);

		if (mPageItem.getShowfx() != Button.ShowFxType.NONE) {
			// Starts fully transparent so the show effect reveals the view. With no effect, alpha
			// stays at its default.
			setAlpha(0f);
		}
	}

	private Animator.AnimatorListener mShowAnimationListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animator) {
			LogUtils.debugLog("", "");
		}

		@Override
		public void onAnimationRepeat(Animator animator) {
			LogUtils.debugLog("", "");
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			mShowAnimation.removeAllListeners();
		}

		@Override
		public void onAnimationCancel(Animator animator) {
			LogUtils.debugLog("", "");
			mShowAnimation.removeAllListeners();
		}
	};

	private Animator.AnimatorListener mHideAnimationListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animator) {
		}

		@Override
		public void onAnimationRepeat(Animator animator) {
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			// Resets after hiding so the next show starts invisible, at alpha 0 and with no
			// translation.
			initialState();
			mHideAnimation.removeAllListeners();
			
		}

		@Override
		public void onAnimationCancel(Animator animator) {
			// A cancelled hide leaves the view where the animation stopped.
			mHideAnimation.removeAllListeners();
		}
	};


	@Override
	public boolean drawBackground(final String imgName) {

		boolean ret = false;

		if (!TextUtils.isEmpty(imgName)) {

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

					// Sets the background on this view, not on the listener's view parameter.
					ViewCompat.setBackground(TargetButtonView11.this, new BitmapDrawable(getResources(), bmp));

					startAutoplayChilds();
					prepareShowAnimation();
					// Needed because initialState leaves the view INVISIBLE.
					setVisibility(VISIBLE);


					if (mShowAnimation != null) {
						mShowAnimation.start();
					} else {
						// With no show animator, the view becomes fully opaque at once.
						setAlpha(1);
					}

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			ret = true;
		}

		return ret;
	}

	@Override
	public void hide() {
		// With no hide effect, the view returns to its initial hidden state at once.
		if (mPageItem.getHidefx() != Button.HideFxType.NONE) {
			prepareHideAnimation();
			mHideAnimation.start();
		} else {
			initialState();
		}
	}

	@Override
	protected void onRestart() {
		restartChilds();
	}

	@Override
	protected void onAutoplay() {
		prepareShowAnimation();
		if (mShowAnimation != null) {
			mShowAnimation.start();
		}
	}

	@Override
	public void startAutoplay() {
		// With no show effect, the view simply becomes opaque. Otherwise the show animator runs.
		if (mPageItem.getShowfx() == Button.ShowFxType.NONE) {
			setAlpha(1f);
		} else {
			onAutoplay();
		}
	}

	@SuppressLint("NewApi")
	private void initialState() {
		// Initial state
		setTranslationX(0);
		setTranslationY(0);
		setAlpha(0f);
		setVisibility(View.INVISIBLE);

	}

	private void prepareShowAnimation() {

		switch (mPageItem.getShowfx()) {
			case FROM_TOP:
				// Reads the current translation into mTo before the start offset is applied. For
				// example, with height 80 and y 200 at zero translation, it starts at -280,
				// leaving the bottom edge at the parent's top.
				mFrom = -(getHeight() + getY());
				mTo = getTranslationY();
				mShowAnimation = prepareTransitionYAnimation(mFrom, mTo, "translationY", mPageItem.getShowfxtime());
				break;
			case FROM_BOTTOM:
				// Starts one full parent height below the resting place.
				mFrom = mParentInfo.getParentHeight();
				mTo = getTranslationY();
				mShowAnimation = prepareTransitionYAnimation(mFrom, mTo, "translationY", mPageItem.getShowfxtime());
				break;
			case FROM_LEFT:
				mFrom = -(getWidth() + getX());
				mTo = getTranslationX();
				mShowAnimation = prepareTransitionXAnimation(mFrom, mTo, "translationX", mPageItem.getShowfxtime());
				break;
			case FROM_RIGHT:
				mFrom = mParentInfo.getParentWidth();
				mTo = getTranslationX();
				mShowAnimation = prepareTransitionXAnimation(mFrom, mTo, "translationX", mPageItem.getShowfxtime());
				break;
			case DISSOLVE:
				// Fades alpha from its current value up to 1.
				mShowAnimation = prepareDissolveAnimation(1f, mPageItem.getShowfxtime());
				break;
			default:
				break;
		}

		if (mShowAnimation != null) {
			mShowAnimation.addListener(mShowAnimationListener);
		}
	}

	@SuppressLint("NewApi")
	private void prepareHideAnimation() {

		switch (mPageItem.getHidefx()) {
			case TO_TOP:
				// Except for TO_BOTTOM, each slide-out starts from the current translation and
				// ends fully outside the parent.
				mHideAnimation = prepareTransitionYAnimation(getTranslationY(), -(getHeight() + getY()), "translationY", mPageItem.getHidefxtime());
				break;
			case TO_BOTTOM:
				// Unlike the other cases, this sets no start value, so the animator starts from
				// the current translationY.
				mHideAnimation = prepareTransitionAnimation( mParentInfo.getParentHeight(), "translationY", mPageItem.getHidefxtime());
				break;
			case TO_LEFT:
				mHideAnimation = prepareTransitionXAnimation(getTranslationX(), -(getWidth() + getX()), "translationX", mPageItem.getHidefxtime());
				break;
			case TO_RIGHT:
				mHideAnimation = prepareTransitionXAnimation(getTranslationX(), mParentInfo.getParentWidth(), "translationX", mPageItem.getHidefxtime());
				break;
			case DISSOLVE:
				mHideAnimation = prepareDissolveAnimation(0f, mPageItem.getHidefxtime());
				break;
			default:
				break;
		}

		if (mHideAnimation != null) {
			mHideAnimation.addListener(mHideAnimationListener);
		} else {
			// With no matching effect, the view is reset at once.
			initialState();
		}
	}

	private ObjectAnimator prepareDissolveAnimation(float to, int time) {
		// With a single target value, the animator starts from the property's current value.
		ObjectAnimator objAnim = ObjectAnimator.ofFloat(this, "alpha", to);
		objAnim.setInterpolator(new AccelerateInterpolator());
		objAnim.setStartDelay(0);
		// ObjectAnimator durations are in milliseconds.
		objAnim.setDuration(time);
		return objAnim;
	}

	private ObjectAnimator prepareTransitionXAnimation(float from, float to, String propierty, int time) {
		// The view jumps to its start offset right away, before the animator is started.
		setTranslationX(from);
		return prepareTransitionAnimation(to, propierty, time);
	}

	@SuppressLint("NewApi")
	private ObjectAnimator prepareTransitionYAnimation(float from, float to, String propierty, int time) {
		setTranslationY(from);
		return prepareTransitionAnimation(to, propierty, time);
	}

	private ObjectAnimator prepareTransitionAnimation(float to, String property, int time) {
		// Forces the view opaque, because it may still be at alpha 0 from the constructor.
		setAlpha(1f);

		ObjectAnimator objAnim = ObjectAnimator.ofFloat(this, property, to);
		objAnim.setStartDelay(0);
		objAnim.setDuration(time);
		objAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		return objAnim;
	}

}
