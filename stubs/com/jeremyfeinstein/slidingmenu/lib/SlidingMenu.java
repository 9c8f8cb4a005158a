package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served): wraps the activity's content (or whole
 * window) and shows a menu view that slides in over it from the left or right edge, opened and
 * closed by toggle/showMenu, telling its open/close listeners. The menu is as wide as set by
 * setBehindWidth, or the whole width less setBehindOffset. Swiping the menu open or shut is not
 * rebuilt (the app turns it off with TOUCHMODE_NONE). Only what the app calls.
 */
public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int SLIDE_DURATION_MS = 250;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private View mMenu;
	private int mMode = LEFT;
	private int mBehindWidth = -1;
	private int mBehindOffset = 0;
	private boolean mMenuShowing;
	private OnOpenListener mOpenListener;
	private OnOpenedListener mOpenedListener;
	private OnCloseListener mCloseListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Activity activity, int slideStyle) {
		super(activity);
		ViewGroup parent = slideStyle == SLIDING_WINDOW
				? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		if (content != null) {
			parent.removeView(content);
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mBehind = new FrameLayout(activity);
		// Touches on the menu never reach the content below it.
		mBehind.setClickable(true);
		mBehind.setVisibility(View.GONE);
		addView(mBehind);
		updateBehindLayout();
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false);
		mBehind.addView(mMenu);
	}

	public View getMenu() {
		return mMenu;
	}

	public void setMode(int mode) {
		mMode = mode;
		updateBehindLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		// Swiping is not rebuilt: the menu moves only through toggle and showMenu.
	}

	public void setTouchModeBehind(int touchMode) {
		// Swiping is not rebuilt: the menu moves only through toggle and showMenu.
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		updateBehindLayout();
	}

	public void setBehindOffset(int offset) {
		mBehindWidth = -1;
		mBehindOffset = offset;
		updateBehindLayout();
	}

	private void updateBehindLayout() {
		LayoutParams lp = new LayoutParams(mBehindWidth >= 0 ? mBehindWidth : LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		if (mBehindWidth < 0) {
			if (mMode == RIGHT) {
				lp.leftMargin = mBehindOffset;
			} else {
				lp.rightMargin = mBehindOffset;
			}
		}
		mBehind.setLayoutParams(lp);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent(true);
		} else {
			showMenu(true);
		}
	}

	public void showMenu(boolean animate) {
		if (mMenuShowing) {
			return;
		}
		mMenuShowing = true;
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
		mBehind.animate().cancel();
		mBehind.setVisibility(View.VISIBLE);
		Runnable opened = new Runnable() {
			@Override
			public void run() {
				if (mOpenedListener != null) {
					mOpenedListener.onOpened();
				}
			}
		};
		if (animate) {
			mBehind.setTranslationX(hiddenTranslation());
			mBehind.animate().translationX(0).setDuration(SLIDE_DURATION_MS).withEndAction(opened);
		} else {
			mBehind.setTranslationX(0);
			opened.run();
		}
	}

	private void showContent(boolean animate) {
		if (!mMenuShowing) {
			return;
		}
		mMenuShowing = false;
		if (mCloseListener != null) {
			mCloseListener.onClose();
		}
		mBehind.animate().cancel();
		Runnable closed = new Runnable() {
			@Override
			public void run() {
				mBehind.setVisibility(View.GONE);
				if (mClosedListener != null) {
					mClosedListener.onClosed();
				}
			}
		};
		if (animate) {
			mBehind.animate().translationX(hiddenTranslation()).setDuration(SLIDE_DURATION_MS).withEndAction(closed);
		} else {
			closed.run();
		}
	}

	/** Where the menu stands when it is out of sight, beyond its own edge of the screen. */
	private float hiddenTranslation() {
		int width = mBehind.getWidth() > 0 ? mBehind.getWidth() : getWidth();
		return mMode == RIGHT ? width : -width;
	}
}
