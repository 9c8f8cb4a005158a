/*
 * Shows the SlideShow's photos in a CustomViewPager fed by SlideShowAdapter, with the page
 * transformer or move direction chosen from autoplayfx in the constructor. Every selected page
 * sends a SLIDESHOW metric event. Autoplay is a chain of mNextSlide runnables posted on this view,
 * started by onAutoplay. The chain is cancelled by onRestart, by detaching from the window, or
 * when it reaches the adapter's last position. Taps are recognised in dispatchTouchEvent before
 * the pager consumes the events.
 */
package com.galdaro.visor.views.pageitems.slideshow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataSlide;
import com.galdaro.visor.views.CustomViewPager;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.adapters.SlideShowAdapter;
import com.galdaro.visor.views.pageitems.slideshow.transformers.DissolvePageTransformer;
import com.galdaro.visor.views.pageitems.slideshow.transformers.DummyPageTransformer;
import com.galdaro.visor.views.pageitems.slideshow.transformers.FadePageTransformer;
import com.galdaro.visor.views.pageitems.slideshow.transformers.FlipPageTransformer;
import com.galdaro.visor.views.pageitems.slideshow.transformers.SwipeDownPageTransformer;
import com.galdaro.visor.xml.objects.SlideShow;

/**
 * Pase de fotos: un ViewPager con las fotos del SlideShow (SlideShowAdapter) y la transición de
 * autoplayfx. Con autoplay pasa de foto cada delayms (o delay segundos). Embebido en la página, un
 * toque lo abre a pantalla completa (IPVSlideShowFullScreen) si el item lo permite.
 */
@SuppressLint("ViewConstructor")
public class IPVSlideShowView extends PageItemView<SlideShow> {

	/**
	 * False for the full-screen copy, which then ignores taps in onTapConfirmed.
	 */
	private final boolean mEmbedded;
	private final CustomViewPager mPager;
	private final SlideShowAdapter mAdapter;
	private final GestureDetector mTapDetector;
	/**
	 * Set while the mNextSlide chain is scheduled and passed to each slide metric event.
	 */
	private boolean mAutoplayRunning;

	/**
	 * Moves one position forward and reschedules itself after getPeriod(). At getCount() - 1 it
	 * stops and clears the running flag, so how far autoplay goes depends on the adapter's count,
	 * not on the number of slides.
	 */
	private final Runnable mNextSlide = new Runnable() {
		@Override
		public void run() {
			int next = mPager.getCurrentItem() + 1;
			if (next < mAdapter.getCount()) {
				mPager.setCurrentItem(next, true);
				postDelayed(this, getPeriod());
			} else {
				mAutoplayRunning = false;
			}
		}
	};

	public IPVSlideShowView(Context context, SlideShow slideShow, ViewPagerPage.ParentInfo parentInfo, boolean embedded) {
		super(context, slideShow, parentInfo);
		mEmbedded = embedded;
		SlideShow.TRANSITION_TYPE fx = mPageItem.getAutoplayfxType();
		// The adapter is told whether the transition is Ken Burns, because in that mode it drives
		// the animation itself (see onAutoplay).
		mAdapter = new SlideShowAdapter(mPageItem.getSlides(), mPageItem.getLoop(), embedded, fx == SlideShow.TRANSITION_TYPE.KENBURNS);
		mPager = new CustomViewPager(context, mPageItem.shouldAllowSwipe());
		mPager.setAdapter(mAdapter);
		// SWIPE_UP and SWIPE_RIGHT only set a move direction and keep the pager's default
		// transformer. Every type without its own case, KENBURNS included, gets
		// DummyPageTransformer.
		switch (fx) {
		case FLIP:
			mPager.setPageTransformer(false, new FlipPageTransformer());
			break;
		case DISSOLVE:
			mPager.setPageTransformer(false, new DissolvePageTransformer());
			break;
		case FADE:
			mPager.setPageTransformer(false, new FadePageTransformer());
			break;
		case SWIPE_DOWN:
			mPager.setPageTransformer(false, new SwipeDownPageTransformer());
			mPager.setMoveType(CustomViewPager.MOVE_TYPE.TOP_BOTTOM);
			break;
		case SWIPE_UP:
			mPager.setMoveType(CustomViewPager.MOVE_TYPE.BOTTOM_TOP);
			break;
		case SWIPE_RIGHT:
			mPager.setMoveType(CustomViewPager.MOVE_TYPE.LEFT_RIGHT);
			break;
		default:
			mPager.setPageTransformer(false, new DummyPageTransformer());
		}
		// Fires on every page change, whether from a swipe, the autoplay chain or setCurrentPhoto.
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				sendSlideEvent(position);
			}
		});
		addView(mPager, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onTapConfirmed();
				return true;
			}
		});
	}

	/**
	 * El ViewPager se queda los toques: los toques simples se reconocen antes de pasárselos.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored, so every event still reaches the pager through super.
		mTapDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * A positive delayms wins; otherwise delay is in seconds; otherwise 0, which keeps onAutoplay
	 * from starting the chain. For example, delayms null and delay 4 gives 4000 ms, while delayms
	 * 1500 and delay 4 gives 1500 ms.
	 */
	private int getPeriod() {
		if (mPageItem.getDelayms() != null && mPageItem.getDelayms() > 0) {
			return mPageItem.getDelayms();
		}
		return mPageItem.getDelay() != null ? mPageItem.getDelay() * 1000 : 0;
	}

	private void sendSlideEvent(int position) {
		int total = mPageItem.getSlides().size();
		MetricEvent event = MetricManager.getInstance().newEvent(MetricEvent.EventType.SLIDESHOW);
		event.setPubCtx(VisorApp.getContext().getPubCtx());
		event.setIssueCtx(VisorApp.getContext().getIssueCtx());
		// The position is reported 1-based and wrapped by the slide count. For example, with 5
		// slides, adapter position 7 is sent as "3" of "5".
		event.setEventData(new EventDataSlide(String.valueOf(mPageItem.getId()), String.valueOf(position % total + 1), String.valueOf(total),
				mAutoplayRunning));
		event.send();
	}

	public void setCurrentPhoto(int index) {
		// Jumps without animation.
		mPager.setCurrentItem(index, false);
	}

	@Override
	public void onTapConfirmed() {
		// Only the embedded view opens the full-screen show, and not when the show mode is
		// ONLY_EMBEDDED.
		if (mEmbedded && mPageItem.getShowMode() != SlideShow.SHOW_MODE.ONLY_EMBEDDED) {
			mPageItem.onSingleTap(mParentInfo.getRootParent());
		}
	}

	@Override
	protected void onAutoplay() {
		if (mPageItem.getAutoplayfxType() == SlideShow.TRANSITION_TYPE.KENBURNS) {
			mAdapter.startKenburns();
		} else if (getPeriod() > 0) {
			// Removed first so that a repeated onAutoplay does not run two chains at once.
			removeCallbacks(mNextSlide);
			mAutoplayRunning = true;
			postDelayed(mNextSlide, getPeriod());
		}
	}

	@Override
	protected void onRestart() {
		// Cancelled before the adapter is reset, so no pending advance runs on the reset pager.
		removeCallbacks(mNextSlide);
		mAutoplayRunning = false;
		// El adapter puesto de nuevo se monta en la foto 0 (con loop, un setCurrentItem(0) desde
		// lejos recorre las getCount() posiciones)
		mPager.setAdapter(mAdapter);
		mAdapter.restartKenburns();
	}

	@Override
	protected void onDetachedFromWindow() {
		// No advance may run once the view has left the window.
		removeCallbacks(mNextSlide);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean isAbleToScrollHorizontally(float x, float y, float dx, int numPointers) {
		// Claims horizontal drags only when swiping is allowed; otherwise the enclosing pager can
		// take them.
		return mPageItem.shouldAllowSwipe();
	}
}
