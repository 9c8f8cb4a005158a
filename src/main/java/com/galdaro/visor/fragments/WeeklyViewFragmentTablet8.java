/*
 * Pre-Honeycomb version of the weekly tablet fragment. It keeps the parent's slide animations, but
 * when each one ends it moves the button and panel for real by rewriting their RelativeLayout
 * params and setting translationX back to 0. On those versions the animation library changes only
 * where a view is drawn, not where it receives touches. Buttons are unclickable while their own
 * animation runs.
 */
package com.galdaro.visor.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.galdaro.R;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.SimpleAnimatorListener;

public class WeeklyViewFragmentTablet8 extends WeeklyViewFragmentTablet11 {


    /**
     * Commits the button's place as layout: translation ends at 0, and the right margin becomes
     * the panel width when open. With width 300, an open button sits at margin 300 instead of
     * translation -300, the same spot on screen.
     */
    private void updatePositionAddonButton(boolean isOpen) {
        ObjectAnimator a = ObjectAnimator.ofFloat(mAddonButton, "translationX", (isOpen ? -1 : 1) * mPanelWidth, 0);
        a.setDuration(0);
        a.start();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAddonButton.getLayoutParams();
        lp.rightMargin = isOpen ? mPanelWidth : 0;
        mAddonButton.setLayoutParams(lp);

    }

    /**
     * Rebuilds the addon panel params: left margin 0 when open, the screen width when closed.
     */
    private void updatePositionAddonPanel(boolean isOpen) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mPanelWidth, mPanelHeight);
        lp.topMargin = (int) getResources().getDimension(R.dimen.weekly_addon_panel_top_margin);
        lp.leftMargin = isOpen ? 0 : DeviceUtils.getScreenWidth();
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mAddonsPanel.setLayoutParams(lp);
    }

    /**
     * Same commit as updatePositionAddonButton, for the edition button.
     */
    private void updatePositionEditionsButton(boolean isOpen) {

        ObjectAnimator a = ObjectAnimator.ofFloat(mEditionButton, "translationX", (isOpen ? -1 : 1) * mPanelWidth, 0);
        a.setDuration(0);
        a.start();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mEditionButton.getLayoutParams();
        lp.rightMargin = isOpen ? mPanelWidth : 0;
        mEditionButton.setLayoutParams(lp);
    }

    /**
     * Editions counterpart of updatePositionAddonPanel, aligned to the edition button's top.
     */
    private void updatePositionEditionsPanel(boolean isOpen) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mPanelWidth, mPanelHeight);
        lp.leftMargin = isOpen ? 0 : DeviceUtils.getScreenWidth();
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.single_edition_button);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mEditionsPanel.setLayoutParams(lp);
    }

    @Override
    protected void initAddonsViews(View view) {
        // Puts both panels into closed layout after the parent's translation-based setup.
        super.initAddonsViews(view);

        updatePositionAddonPanel(false);
        updatePositionEditionsPanel(false);
    }

    @Override
    protected void animateOpenTransition(boolean isOpen, boolean showOverlay, final View button, View panel) {

        if (isOpen) {
            // Closing starts at translation 0 because an open button's offset already lives in its
            // right margin; sliding to +mPanelWidth brings it back to the edge, and on end its
            // margin and translation return to the closed layout.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(button, "translationX", 0, mPanelWidth);
            animator.setDuration(350);

            animator.addListener(new SimpleAnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (button == mEditionButton) {
                        updatePositionEditionsButton(false);
                        updatePositionEditionsPanel(false);
                    } else {
                        updatePositionAddonButton(false);
                        updatePositionAddonPanel(false);
                    }
                    // Clickability comes back on end and on cancel, so a cancelled slide still
                    // leaves the button usable.
                    button.setClickable(true);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    button.setClickable(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    button.setClickable(true);
                }
            });

            animator.start();
            ObjectAnimator.ofFloat(panel, "translationX", mPanelWidth).setDuration(350).start();

            if (showOverlay) {
                ObjectAnimator.ofFloat(mEmptyView, "alpha", 0).setDuration(350).start();
            }
        } else {

            // Opening lays the panel out open as the slide starts, and commits the button's right
            // margin only when the slide ends.
            final ObjectAnimator a = ObjectAnimator.ofFloat(button, "translationX", 0, -mPanelWidth);
            a.setDuration(350);

            a.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (button == mEditionButton) {
                        updatePositionEditionsButton(true);
                    } else {
                        updatePositionAddonButton(true);
                    }
                    button.setClickable(true);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    button.setClickable(false);
                    if (button == mEditionButton) {
                        updatePositionEditionsPanel(true);
                    } else {
                        updatePositionAddonPanel(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    button.setClickable(true);
                }
            });

            a.start();

            ObjectAnimator.ofFloat(panel, "translationX", 0).setDuration(350).start();

            if (showOverlay) {
                ObjectAnimator.ofFloat(mEmptyView, "alpha", 1).setDuration(350).start();
            }
        }
    }
}
