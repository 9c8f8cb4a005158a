/*
 * Base view for one page item on a reader page. It lays out the item's child items inside itself,
 * turns touches into tap, down and up hooks, schedules autoplay, and plays sounds through the
 * reader's shared media service. Subclasses override the empty hooks such as onTapConfirmed,
 * onAutoplay and onRestart. The page calls startAutoplay and restart, which reach child item views
 * through startAutoplayChilds and restartChilds. The playback control bar is kept in a static
 * field, so all item views share the one bar it references.
 */
package com.galdaro.visor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.services.PlayMediaService;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.xml.objects.PageItem;

/**
 * Vista de un page item dentro de una página del lector. Recibe los toques (onTapConfirmed,
 * onTouchDown/onTouchUp), el autoplay y el reinicio de la página, y crea las vistas de sus page
 * items hijos, cuyas regiones son relativas a este item.
 */
public abstract class PageItemView<T extends PageItem> extends FrameLayout implements PMTouchHandler {

	protected T mPageItem;
	protected ViewPagerPage.ParentInfo mParentInfo;
	/**
	 * Lo que los page items hijos saben de esta vista
	 */
	protected ViewPagerPage.ParentInfo mInfoAboutMe;
	protected View mPlayIconImg;

	private final GestureDetectorCompat mTapDetector;

	private final Runnable mAutoplayRunnable = new Runnable() {
		@Override
		public void run() {
			onAutoplay();
		}
	};

	public PageItemView(Context context, T pageItem, ViewPagerPage.ParentInfo parentInfo) {
		super(context);
		mPageItem = pageItem;
		mParentInfo = parentInfo;
		// Children see this view's own width and height with zero offsets, so their regions are
		// scaled against this item rather than the page. Zoom, activity, root page and own scale
		// are passed through from the parent.
		mInfoAboutMe = new ViewPagerPage.ParentInfo() {
			@Override
			public float getCurrentZoom() {
				return mParentInfo.getCurrentZoom();
			}

			@Override
			public float getMinZoom() {
				return mParentInfo.getMinZoom();
			}

			@Override
			public float getMaxZoom() {
				return mParentInfo.getMaxZoom();
			}

			@Override
			public float getPrevZoom() {
				return mParentInfo.getPrevZoom();
			}

			@Override
			public int getParentWidth() {
				return getWidth();
			}

			@Override
			public int getParentHeight() {
				return getHeight();
			}

			@Override
			public int getLeftOffset() {
				return 0;
			}

			@Override
			public int getTopOffset() {
				return 0;
			}

			@Override
			public ViewPagerPage getRootParent() {
				return mParentInfo.getRootParent();
			}

			@Override
			public Activity getActivity() {
				return mParentInfo.getActivity();
			}

			@Override
			public float getOwnScale() {
				return mParentInfo.getOwnScale();
			}
		};
		// Single taps are reported only after the detector rules out a double tap.
		mTapDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onTapConfirmed();
				return true;
			}
		});
		// Called last in the constructor, so mInfoAboutMe and the tap detector are ready. A
		// subclass's own fields are still unassigned while it runs, because Java runs subclass
		// field initializers after this constructor returns.
		initView(context);
	}

	/**
	 * Crea las vistas de los page items hijos y, si el item lo pide, su icono.
	 */
	protected void initView(Context context) {
		PageItemFactory.addPageItems(this, mPageItem.getPageItemChild(), mInfoAboutMe);
		// Boolean.TRUE.equals treats a null showIcon as false.
		if (Boolean.TRUE.equals(mPageItem.getShowIcon())) {
			initIconPlay(PageItem.MIN_WIDTH, PageItem.MIN_HEIGHT);
		}
	}

	/**
	 * Muestra el icono del item (loadIconOfItem) de ancho x alto dp en la posición iconpos: 0 arriba
	 * a la izquierda, 1 arriba a la derecha, 2 abajo a la izquierda, 3 abajo a la derecha, 4 en el
	 * centro.
	 */
	protected void initIconPlay(int width, int height) {
		// Removing the old icon lets a later call replace it at a new size instead of stacking a
		// second one.
		if (mPlayIconImg != null) {
			removeView(mPlayIconImg);
		}
		ImageView icon = new ImageView(getContext());
		icon.setImageDrawable(loadIconOfItem());
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int[] gravities = { Gravity.LEFT | Gravity.TOP, Gravity.RIGHT | Gravity.TOP, Gravity.LEFT | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM, Gravity.CENTER };
		// A null iconpos means 0, and any value outside 0 to 4 falls back to top-left. For
		// example, iconpos 7 gives Gravity.LEFT | Gravity.TOP.
		int pos = mPageItem.getIconpos() != null ? mPageItem.getIconpos() : 0;
		addView(icon, new LayoutParams((int) DeviceUtils.convertDpToPixel(width), (int) DeviceUtils.convertDpToPixel(height),
				gravities[pos >= 0 && pos < gravities.length ? pos : 0]));
		mPlayIconImg = icon;
	}

	protected Drawable loadIconOfItem() {
		return ResourceResolver.getDrawableByLevel(getContext(), mPageItem.getIconName(), ResourceResolver.Level.ISSUE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onTouchUp();
			break;
		}
		// Every event returns true so this view receives the whole gesture, including the up event
		// the detector needs to confirm a tap.
		mTapDetector.onTouchEvent(event);
		return true;
	}

	protected boolean onTouchDown() {
		return false;
	}

	protected boolean onTouchUp() {
		return false;
	}

	/**
	 * Arranca el item si tiene autoplay, tras startafter segundos.
	 */
	public void startAutoplay() {
		// Clearing any pending run first means repeated calls never queue autoplay twice.
		removeCallbacks(mAutoplayRunnable);
		if (mPageItem.getAutoplay() != null && mPageItem.getAutoplay() == 1) {
			// startafter is in seconds: a value of 3 posts onAutoplay after 3000 ms, and null
			// posts it with zero delay.
			int startAfter = mPageItem.getStartafter() != null ? mPageItem.getStartafter() : 0;
			postDelayed(mAutoplayRunnable, startAfter * 1000L);
		}
	}

	public void restart() {
		// Cancels a scheduled autoplay before the subclass resets itself, so the item does not
		// start on its own right after a restart.
		removeCallbacks(mAutoplayRunnable);
		onRestart();
	}

	public void startAutoplayChilds() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof PageItemView) {
				((PageItemView<?>) getChildAt(i)).startAutoplay();
			}
		}
	}

	public void restartChilds() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof PageItemView) {
				((PageItemView<?>) getChildAt(i)).restart();
			}
		}
	}

	/**
	 * Barra de control del audio que suena (una a la vez en el lector), o null
	 */
	private static PlaybakControlsView sPlaybakControls;

	/**
	 * Reproduce un audio con el servicio de medios del lector; con showControls, con la barra de
	 * control (PlaybakControlsView) arriba del lector.
	 */
	protected void startPlaySound(String path, boolean showControls, boolean loop, EventDataPlay eventDataPlay) {
		// Nothing plays while the activity's media service is not set.
		final PlayMediaService service = IPVDualPagerActivity.mMediaService;
		if (service != null) {
			// Stops whatever is playing or preparing and removes its bar first, so only one sound
			// plays at a time.
			stopPlaybak();
			// The bar appears at once with an indeterminate progress. The prepared callback then
			// sets its range to the duration and marks it as playing.
			final PlaybakControlsView controls = showControls ? showPlaybakControls(service) : null;
			service.initPlayAudio(path, null, null, null, new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					service.play();
					if (controls != null) {
						controls.setMaxProgress(service.getDuration());
						controls.setPlaying();
					}
				}
			}, eventDataPlay, mPageItem);
			service.setLoop(loop);
			// Otro medio que pare el servicio quita también la barra
			service.addPlayStoppedListener(new PlayMediaService.PlayStopped() {
				@Override
				public void onStop() {
					removePlaybakControls();
				}
			});
		}
	}

	private static PlaybakControlsView showPlaybakControls(final PlayMediaService service) {
		ViewGroup reader = IPVDualPagerActivity.getInstance().reader;
		final PlaybakControlsView controls = new PlaybakControlsView(reader.getContext(), new IPVDualPagerActivity.IPlaybakControlsCallbacks() {
			@Override
			public void close() {
				service.stop();
			}

			@Override
			public void seekTo(int position) {
				service.seekTo(position);
			}

			@Override
			public void pause() {
				service.pause();
			}

			@Override
			public void play() {
				service.play();
			}
		});
		controls.setIndeterminateProgressBar();
		reader.addView(controls);
		sPlaybakControls = controls;
		// Polls every 500 ms, updating progress only while playing. It stops rescheduling once the
		// bar is detached from the reader.
		controls.post(new Runnable() {
			@Override
			public void run() {
				if (controls.getParent() != null) {
					if (service.isPlaying()) {
						controls.updateProgress(service.getCurrentPosition());
					}
					controls.postDelayed(this, 500);
				}
			}
		});
		return controls;
	}

	private static void removePlaybakControls() {
		if (sPlaybakControls != null && sPlaybakControls.getParent() != null) {
			((ViewGroup) sPlaybakControls.getParent()).removeView(sPlaybakControls);
		}
		// Cleared even when the bar was not attached, so the static field never keeps pointing at
		// a bar that is gone.
		sPlaybakControls = null;
	}

	protected void stopPlaybak() {
		// Stops the service only while it is playing or preparing; the bar is removed in either
		// case.
		if (IPVDualPagerActivity.mMediaService != null && IPVDualPagerActivity.mMediaService.isPlayingOrPreparing()) {
			IPVDualPagerActivity.mMediaService.stop();
		}
		removePlaybakControls();
	}

	protected void onTapConfirmed() {
	}

	protected void onPageLeave() {
	}

	protected void onAutoplay() {
	}

	protected void onRestart() {
	}

	protected void onNetworkReEstablished() {
	}

	protected void onNetworkDisconnected() {
	}

	/**
	 * By default an item claims no scroll and lets the ViewPager intercept any touch. Items with
	 * gestures of their own override these.
	 */
	@Override
	public boolean isAbleToScrollVertically(float x, float y, float dy, int numPointers) {
		return false;
	}

	@Override
	public boolean isAbleToScrollHorizontally(float x, float y, float dx, int numPointers) {
		return false;
	}

	@Override
	public boolean canViewPagerIntercept(float x, float y) {
		return true;
	}
}
