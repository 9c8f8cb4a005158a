/*
 * Page transformer that leaves every page untouched, so the ViewPager's default slide applies.
 */
package com.galdaro.visor.views.pageitems.slideshow.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DummyPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        //Do nothing here
    }
}
