/*
 * Makes a ViewPager swipe look vertical. The horizontal slide is cancelled and both pages move
 * down, the outgoing one off the bottom and the incoming one in from above.
 */
package com.galdaro.visor.views.pageitems.slideshow.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public class SwipeDownPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position <= -1) {
            view.setAlpha(0);

        } else if (position == 0) {
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setTranslationY(0);


        } else if (position <= 0) {
            view.setTranslationX((float) pageWidth * -position);
            view.setAlpha(1);
            view.setTranslationY(Math.abs((float) pageHeight * position));
        } else if (position == 1) {
            view.setAlpha(0);
        } else if (position <= 1) {
            // Counteract the default slide transition
            view.setTranslationX((float) pageWidth * -position);
            view.setAlpha(1);
            // This reduces to minus height times position, so at 0.5 with height 800 the incoming
            // page sits 400 above its place and drops to 0.
            view.setTranslationY((float)pageHeight - (float)pageHeight * position - (float)pageHeight);

        } else {
            view.setAlpha(0);
        }

    }

}
