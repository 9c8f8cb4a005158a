/*
 * Base view for a button's target region, with drawing and hiding left to subclasses. Taps are
 * forwarded to the listener stored on the TargetButton model, if one was set. Child autoplay
 * starts at construction and again on onAutoplay. Scroll queries are hit-tested against this
 * view's bounds and then offered to each child in turn, stopping at the first child that accepts.
 */
package com.galdaro.visor.views.pageitems.hotspot;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.views.PMTouchHandler;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.TargetButton;

@SuppressLint("ViewConstructor")
public abstract class TargetButtonView extends PageItemView<TargetButton> {

	public TargetButtonView(Context context, TargetButton obj, ViewPagerPage.ParentInfo parentInfo) {
		super(context, obj, parentInfo);
		// Child autoplay starts as soon as the view is built, before it is added to any parent.
		startAutoplayChilds();
	}

	protected abstract boolean drawBackground(String imgName);

	protected abstract void hide();

	@Override
	public void onTapConfirmed() {
		TargetButton.TargetButtonListener listener = mPageItem.getTargetButtonListener();
		// No listener is set when the button's group disallows self-deactivation, and in that case
		// the tap is ignored.
		if (listener != null)
			listener.onTapConfirmed();
	}

	@Override
	protected void onPageLeave() {
	}

	@Override
	protected void onAutoplay() {
		startAutoplayChilds();
	}

	@Override
	protected void onRestart() {
	}
	

	@Override
	protected void onNetworkReEstablished() {
	}

	@Override
	protected void onNetworkDisconnected() {
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Logs the class name when the view is garbage collected.
		LogUtils.debugLog("finalize", this.getClass().getSimpleName());
	}

	@Override
	public boolean isAbleToScrollVertically(float x, float y, float dy, int pointers) {
		// Check if a PMTouchHandler child under the touch point consumes this
		// touch event.
		// TODO - Review
		boolean bIsAbleToScrollVertically = false;
		// The bounds are in parent coordinates. For example, with left 100 and top 50, a touch at
		// (130, 80) reaches the children as (30, 30).
		if (y >= getTop() && y < getBottom() && x >= getLeft() && x < getRight()) {

			for (int i = 0, count = getChildCount(); i < count && !bIsAbleToScrollVertically; ++i) {
				// Every child must implement PMTouchHandler, or this cast throws
				// ClassCastException.
				PMTouchHandler th = (PMTouchHandler) getChildAt(i);
				bIsAbleToScrollVertically = th.isAbleToScrollVertically(x - getLeft(), y - getTop(), dy, pointers);
			}
		}

		return bIsAbleToScrollVertically;
	}

	@Override
	public boolean isAbleToScrollHorizontally(float x, float y, float dx, int pointers) {
		// Check if a PMTouchHandler child under the touch point consumes this
		// touch event.
		// TODO - Review
		boolean bIsAbleToScrollHorizontally = false;

		if (y >= getTop() && y < getBottom() && x >= getLeft() && x < getRight()) {

			for (int i = 0, count = getChildCount(); i < count && !bIsAbleToScrollHorizontally; ++i) {
				PMTouchHandler th = (PMTouchHandler) getChildAt(i);
				bIsAbleToScrollHorizontally = th.isAbleToScrollHorizontally(x - getLeft(), y - getTop(), dx, pointers);
			}
		}

		return bIsAbleToScrollHorizontally;
	}
}
