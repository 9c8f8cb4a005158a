package com.galdaro.visor.views.verticalviewpager;

import android.support.v4.view.PagerAdapter;

/**
 * Adaptador de un {@link VerticalViewPager}. Es un PagerAdapter: CircleIndicatorProxy lo entrega
 * como tal.
 */
public abstract class VerticalPagerAdapter extends PagerAdapter {
}
