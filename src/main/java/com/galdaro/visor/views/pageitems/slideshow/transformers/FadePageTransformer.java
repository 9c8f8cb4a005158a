package com.galdaro.visor.views.pageitems.slideshow.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {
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
            // The outgoing page fades twice as fast: alpha is 1 at 0, 0.5 at -0.25 and 0 from -0.5
            // to -1.
            view.setAlpha(Math.max(2f * position + 1f, 0));
            view.setTranslationX((float) pageWidth * -position);
        } else if (position == 1) {
            view.setAlpha(1);
        } else if (position <= 1) {
            // Counteract the default slide transition
            view.setTranslationX((float) pageWidth * -position);

            // Alpha is 1 minus twice the offset. For example, 0.25 gives 0.5.
            view.setAlpha(Math.min(1f - 2f * position, 1));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }

}
