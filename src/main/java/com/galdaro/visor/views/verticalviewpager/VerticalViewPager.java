package com.galdaro.visor.views.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.visor.views.PMTouchHandler;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.IssueItems;

/**
 * ViewPager vertical: las páginas se colocan una debajo de otra con un PageTransformer y los
 * toques se le pasan al ViewPager con los ejes X e Y intercambiados. Como IPViewPager, cede los
 * arrastres verticales a las vistas PMTouchHandler que aún pueden desplazarse (una página con
 * zoom). La caja 4:3 de la edición la miden ya IPViewPager e IPVScrollView.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context, IssueItems issueItems) {
		super(context);
		setPageTransformer(true, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Deshace el desplazamiento horizontal y lo convierte en vertical
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(position * page.getHeight());
			}
		});
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * Intercambia X e Y, escalados al tamaño de la vista.
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		float newX = (ev.getY() / height) * width;
		float newY = (ev.getX() / width) * height;
		ev.setLocation(newX, newY);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return false;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return super.canScrollHorizontally(direction);
	}

	/**
	 * ViewPager pregunta con los ejes intercambiados: dx y x son verticales, y es horizontal.
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v == this) {
			float width = getWidth();
			float height = getHeight();
			int realDy = (int) (dx * height / width);
			int realX = (int) (y * width / height);
			int realY = (int) (x * height / width);
			// La página actual es el hijo que ocupa la posición de scroll del ViewPager
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (getScrollX() >= child.getLeft() && getScrollX() < child.getRight()) {
					return canScrollVertically(child, realDy, realX, realY);
				}
			}
			return false;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}

	private boolean canScrollVertically(View v, int dy, int x, int y) {
		if (v instanceof ViewGroup) {
			if (v instanceof PMTouchHandler && ((PMTouchHandler) v).isAbleToScrollVertically(v.getScrollX() + x, v.getScrollY() + y, -dy, 1)) {
				return true;
			}
			ViewGroup group = (ViewGroup) v;
			int scrollX = v.getScrollX();
			int scrollY = v.getScrollY();
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight() && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()) {
					if (child instanceof ViewPagerPage) {
						return ((PMTouchHandler) child).isAbleToScrollVertically(x + scrollX, y + scrollY, -dy, 1);
					}
					if (canScrollVertically(child, dy, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
						return true;
					}
				}
			}
		}
		return ViewCompat.canScrollVertically(v, -dy);
	}
}
