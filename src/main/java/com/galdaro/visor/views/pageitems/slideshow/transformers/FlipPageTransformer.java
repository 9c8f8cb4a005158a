/*
 * Flips pages around their vertical centre axis during a ViewPager swipe while holding them in
 * place. Each page shows only for the half of the swipe nearest the centre, so the outgoing and
 * incoming faces swap at the midpoint.
 */
package com.galdaro.visor.views.pageitems.slideshow.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FlipPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position <= -1) {
            view.setAlpha(0);
        } else if (position == 0) { // [0]
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setRotationY(0);

        } else if (position <= 0) { // (-1,0)
            view.setTranslationX((float) pageWidth * -position);
            // Past halfway the outgoing page is hidden. Before that it turns about its centre by
            // 180 times position degrees, so -0.25 gives -45.
            if (position < -0.5f) {
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                view.setPivotX(view.getMeasuredWidth() * 0.5f);
                view.setPivotY(view.getMeasuredHeight() * 0.5f);
                view.setRotationY(180f * position);
            }
        } else if (position == 1) {
            view.setAlpha(0);
        } else if (position <= 1) { // (0,1)
            // Counteract the default slide transition
            view.setTranslationX((float) pageWidth * -position);
            // This mirrors the left case: the incoming page shows only while under halfway, and it
            // turns toward zero, so 0.25 gives 45 degrees.
            if (position >= 0.5f) {
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                view.setPivotX(view.getMeasuredWidth() * 0.5f);
                view.setPivotY(view.getMeasuredHeight() * 0.5f);
                view.setRotationY(180f * position);
            }
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }

}
