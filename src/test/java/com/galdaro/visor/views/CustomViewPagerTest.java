/*
 * Builds a CustomViewPager inside a real activity, with a two-slide adapter whose slides each hold
 * a clickable caption, and sends it synthetic touch sequences. In the first test a tap on the
 * caption of a TOP_BOTTOM pager must reach the caption's click listener. In the second a second
 * finger going down and up on a LEFT_RIGHT pager must leave it on its first slide.
 */
package com.galdaro.visor.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A slideshow's pager with a swipe effect: it remaps the touches it reads, not those of its slides.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewPagerTest {

	/**
	 * A one-element array so the click lambda can count; it is shared by every pager this test
	 * instance builds.
	 */
	private final int[] mClicks = new int[1];

	/** A 100x200 pager of two slides, each with a 40 px high caption along its bottom. */
	private CustomViewPager pager(CustomViewPager.MOVE_TYPE type) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomViewPager pager = new CustomViewPager(activity, true);
		pager.setMoveType(type);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each slide is its own page key, since instantiateItem returns the slide view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				FrameLayout slide = new FrameLayout(container.getContext());
				View caption = new View(container.getContext());
				caption.setOnClickListener(v -> mClicks[0]++);
				// The caption spans the full 100 px width and is 40 px high at the bottom,
				// covering y 160 to 200, so the tap at y 180 lands on it.
				slide.addView(caption, new FrameLayout.LayoutParams(100, 40, Gravity.BOTTOM));
				container.addView(slide);
				return slide;
			}
		});
		// Measured and laid out by hand so the pager is 100x200 before any touch, without waiting
		// for a layout pass.
		activity.setContentView(pager, new ViewGroup.LayoutParams(100, 200));
		pager.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 100, 200);
		return pager;
	}

	/**
	 * xy holds x,y pairs, so count = length / 2; four floats give two pointers with ids 0 and 1.
	 */
	private static void touch(View view, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// After the coordinates: metaState 0, buttonState 0, x and y precision 1, then deviceId,
		// edgeFlags, source and flags 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		// A view posts its click on ACTION_UP, so the looper must run for the click to be counted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTapOnTheCaptionOfASwipeDownSlideReachesTheCaption() {
		CustomViewPager pager = pager(CustomViewPager.MOVE_TYPE.TOP_BOTTOM);
		touch(pager, MotionEvent.ACTION_DOWN, 50, 180);
		touch(pager, MotionEvent.ACTION_UP, 50, 180);
		assertEquals(1, mClicks[0]);
	}

	@Test
	public void aSecondFingerOnASwipeRightSlideshowKeepsItsPointer() {
		CustomViewPager pager = pager(CustomViewPager.MOVE_TYPE.LEFT_RIGHT);
		touch(pager, MotionEvent.ACTION_DOWN, 50, 50);
		// The action carries pointer index 1 in its index bits, so the second pointer is the one
		// going down; both pointers' coordinates are given.
		touch(pager, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 60, 60);
		touch(pager, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 60, 60);
		touch(pager, MotionEvent.ACTION_UP, 50, 50);
		// No swipe took place, so the pager must still be on slide 0.
		assertEquals(0, pager.getCurrentItem());
	}
}
