/*
 * Fades pages in place during a ViewPager swipe. Each page in view is shifted back by its slide
 * offset so it stays put, and only its alpha changes, with the outgoing page fading faster than
 * the incoming one.
 */
package com.galdaro.visor.views.pageitems.slideshow.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DissolvePageTransformer implements ViewPager.PageTransformer {

    private static final float IN_ACCELERATION = 0.5f;
    private static final float OUT_ACCELERATION = 0.2f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position == 0) { // [0]
            view.setAlpha(1);
            view.setTranslationX(0);

        } else if (position <= 0) { // [-1,0)
            // Outgoing page: alpha is 0.8 plus position, so at -0.5 it is 0.3, and it is fully
            // hidden from -0.8 on.
            view.setAlpha(Math.max(0.8f + position, 0));
            view.setTranslationX((float) pageWidth * -position);
        } else if (position == 1) {
            view.setAlpha(1);
        } else if (position <= 1) { // (0,1)

            // Counteract the default slide transition
            view.setTranslationX((float) pageWidth * -position);

            view.setAlpha(Math.min(1.5f - position, 1));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }


}
