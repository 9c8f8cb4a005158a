package com.galdaro.visor.views.verticalviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Proxy Class for viewpager
 * Delegates the adapter and the page change listener to a VerticalViewPager
 */
public class CircleIndicatorProxy extends ViewPager {
    /**
     * A ViewPager that reports the vertical pager's adapter. Listener registration is forwarded,
     * so this instance itself never receives page changes.
     */
    private VerticalViewPager mVerticalViewPager;

    public CircleIndicatorProxy(Context context, VerticalViewPager vertViewPager) {
        super(context);
        mVerticalViewPager = vertViewPager;
    }
    
    @Override
    public PagerAdapter getAdapter() {
        return mVerticalViewPager.getAdapter();
    }
    
    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mVerticalViewPager.setOnPageChangeListener(listener);
    }
}
