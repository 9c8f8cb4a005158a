/*
 * Variant of the handset single view that, besides animating translation, moves the panels and
 * buttons through layout margins when each slide ends, so their laid-out positions match where
 * they are drawn. A closed panel has a left margin equal to the screen width and an open one a
 * left margin of 0. An open button has a right margin equal to the panel width and translation 0.
 * Each button is unclickable while it slides and becomes clickable again when the slide ends or is
 * cancelled.
 */
package com.galdaro.visor.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.SimpleAnimatorListener;

public class SingleViewFragmentHandset8 extends SingleViewFragmentHandset11 {

	@Override
	protected void initAddonsViews(View view) {
		// The super call has already applied the translation offsets; the panels then get their
		// closed left margins.
		super.initAddonsViews(view);
		updatePositionAddonPanel(false);
		updatePositionEditionsPanel(false);
	}
	
	@Override
	protected void animateOpenTransition(boolean isOpen, final View button, View panel) {

		if (isOpen) {

			// Closing: the button slides from 0 to plus the panel width, undoing its open right
			// margin; e.g. with a 300 px width and a margin of 300, it is drawn back at the right
			// edge.
			ObjectAnimator a = ObjectAnimator.ofFloat(button, "translationX", 0f, mAddonsPanelWidth);
			a.setDuration(350);
			a.addListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					button.setClickable(false);
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					
					if (button == mEditionButton) {
						// Margin and translation are reset together here (right margin 0,
						// translationX 0), which keeps the button drawn where the slide ended; the
						// panel is then moved away by its left margin.
						updatePositionEditionsButton(false);
						updatePositionEditionsPanel(false);
					} else {
						updatePositionAddonsButton(false);
						updatePositionAddonPanel(false);
					}
					
					button.setClickable(true);
				}
				@Override
				public void onAnimationCancel(Animator animation) {
					button.setClickable(true);
				}
			});
			a.start();

			ObjectAnimator a2 = ObjectAnimator.ofFloat(panel, "translationX", mAddonsPanelWidth);
			a2.setDuration(350);
			a2.start();

			ObjectAnimator a3 = ObjectAnimator.ofFloat(mEmptyView, "alpha", 0f);
			a3.setDuration(350);
			a3.start();

		} else {

			ObjectAnimator a = ObjectAnimator.ofFloat(button, "translationX", 0f, -mAddonsPanelWidth);
			a.setDuration(350);
			a.addListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					button.setClickable(false);
					
					// Opening: the panel's left margin is cleared at the start, so it lies inside
					// the layout while it slides in to translation 0.
					if (button == mEditionButton) {
						updatePositionEditionsPanel(true);
					} else {
						updatePositionAddonPanel(true);
					}
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					
					if (button == mEditionButton) {
						// After the slide to minus the width, the button gets a right margin of
						// that width and translation 0, which is the same drawn position.
						updatePositionEditionsButton(true);
					} else {
						updatePositionAddonsButton(true);
					}
					
					button.setClickable(true);
				}
				@Override
				public void onAnimationCancel(Animator animation) {
					button.setClickable(true);
				}
			});
			a.start();

			ObjectAnimator a2 = ObjectAnimator.ofFloat(panel, "translationX", 0f);
			a2.setDuration(350);
			a2.start();
			
			ObjectAnimator a3 = ObjectAnimator.ofFloat(mEmptyView, "alpha", 1f);
			a3.setDuration(350);
			a3.start();
		}
	}
	
	private void updatePositionAddonsButton(boolean open) {
		
		// The start value is replaced at once: a zero-duration animator leaves translationX at 0,
		// and the margin alone sets the position.
		ObjectAnimator a = ObjectAnimator.ofFloat(mAddonButton, "translationX", (open ? -1 : 1) * mAddonsPanelWidth, 0f);
		a.setDuration(0);
		a.start();
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAddonButton.getLayoutParams();
		layoutParams.rightMargin = open ? (int) mAddonsPanelWidth : 0;
		
		mAddonButton.setLayoutParams(layoutParams);
	}
	
	private void updatePositionAddonPanel(boolean open) {
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAddonsPanel.getLayoutParams();
		// A left margin of the screen width puts the panel's left edge at the right edge of the
		// screen.
		layoutParams.leftMargin = open ? 0 : DeviceUtils.getScreenWidth();
		mAddonsPanel.setLayoutParams(layoutParams);
	}

	private void updatePositionEditionsButton(boolean open) {
		
		ObjectAnimator a = ObjectAnimator.ofFloat(mEditionButton, "translationX", (open ? -1 : 1) * mAddonsPanelWidth, 0f);
		a.setDuration(0);
		a.start();
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEditionButton.getLayoutParams();
		layoutParams.rightMargin = open ? (int) mAddonsPanelWidth : 0;
		
		mEditionButton.setLayoutParams(layoutParams);
	}
	
	private void updatePositionEditionsPanel(boolean open) {
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEditionsPanel.getLayoutParams();
		layoutParams.leftMargin = open ? 0 : DeviceUtils.getScreenWidth();
		mEditionsPanel.setLayoutParams(layoutParams);
	}
}
