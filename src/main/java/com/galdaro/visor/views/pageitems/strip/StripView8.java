/*
 * A strip page item that slides along one axis, dragged by touch or moved automatically on
 * autoplay, with all movement handed to a MovableWorker8. The worker is created lazily on the
 * first touch or autoplay. Its limits come from the view size minus the strip's distX or distY
 * scaled by the current zoom, and they are recomputed on every size change. When the worker
 * reports the strip at its maximum or minimum position, the listener maps that to an open or close
 * for the strip's direction. It then flips the shared mAutoPlayDone and mRestartDone flags and
 * starts or restarts child items and strip events.
 */
package com.galdaro.visor.views.pageitems.strip;

import android.content.Context;
import android.view.MotionEvent;

import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.utils.MovableWorker;
import com.galdaro.visor.views.utils.MovableWorker8;
import com.galdaro.visor.xml.objects.Strip;

public class StripView8 extends StripView {

	public static final String LOG_TAG = StripView11.class.getSimpleName();
	public static final boolean DEBUG = false;

	/**
	 * Stays null until onTouchEvent or onAutoplay calls initMovableWorker, so every other use
	 * checks for null first.
	 */
	private MovableWorker8 mMoveWorker;

	public StripView8(Context context, Strip item, ViewPagerPage.ParentInfo parentInfo) {
		super(context, item, parentInfo);
		ViewCompat.setBackground(this, mPageItem.getImage());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A size change before any touch or autoplay does nothing here; the worker built later
		// reads the new size directly.
		if (mMoveWorker != null) {
			switch (mPageItem.getDirection()) {
			case LEFT:
				// Same limits as initMovableWorker, plus the zoom ratio as the last argument, e.g.
				// zooming from 1 to 2 passes 2 and a width of 1000 with distX 100 gives 1000 - 200
				// = 800.
				mMoveWorker.onSizeChanged(getWidth()
						- (int) (mPageItem.getDistX() * mParentInfo.getCurrentZoom()), getHeight(), 0, 0,
						mParentInfo.getCurrentZoom() / mParentInfo.getPrevZoom());
				break;
			case RIGHT:
				mMoveWorker.onSizeChanged(0, getHeight(), -(getWidth() - (int) (mPageItem.getDistX() * mParentInfo.getCurrentZoom())), 0,
						mParentInfo.getCurrentZoom() / mParentInfo.getPrevZoom());
				break;
			case DOWN:
				mMoveWorker.onSizeChanged(getWidth(), 0, 0,
						-(getHeight() - (int) (mPageItem.getDistY() * mParentInfo.getCurrentZoom())),
						mParentInfo.getCurrentZoom() / mParentInfo.getPrevZoom());
				break;
			// Covers UP and any other direction, reserving distY scaled by zoom at the bottom of
			// the vertical range.
			default:
				mMoveWorker.onSizeChanged(getWidth(), getHeight() - (int) (mPageItem.getDistY() * mParentInfo.getCurrentZoom()), 0, 0, mParentInfo.getCurrentZoom()
						/ mParentInfo.getPrevZoom());
				break;
			}
		}
	}

	/**
	 * Uses getWidth and getHeight, so it must run after layout; that is why it is called from
	 * touch and autoplay rather than the constructor, where both would be zero.
	 */
	private void initMovableWorker() {
		switch (mPageItem.getDirection()) {
		case LEFT:
			// With width 1000, distX 100 and zoom 1.5, the horizontal value becomes 1000 - 150 =
			// 850; the cast truncates the scaled distance before subtracting.
			mMoveWorker = new MovableWorker8(MovableWorker.Movable.HORIZONAL, this, getWidth()
					- (int) (mPageItem.getDistX() * mParentInfo.getCurrentZoom()), getHeight(), 0, 0);
			mMoveWorker.setSensitivityLimits(.9f, .9f);
			break;
		case RIGHT:
			mMoveWorker = new MovableWorker8(MovableWorker.Movable.HORIZONAL, this, 0, getHeight(),
					-(getWidth() - (int) (mPageItem.getDistX() * mParentInfo.getCurrentZoom())), 0);
			mMoveWorker.setSensitivityLimits(1.1f, .9f);
			break;
		case DOWN:
			 mMoveWorker = new MovableWorker8(MovableWorker.Movable.VERTICAL, this, getWidth(), 0, 0,
					-(getHeight() - (int) (mPageItem.getDistY() * mParentInfo.getCurrentZoom())));

			mMoveWorker.setSensitivityLimits(1.1f, .95f);
			break;
		default:
			mMoveWorker = new MovableWorker8(MovableWorker.Movable.VERTICAL, this, getWidth(),
					getHeight() - (int) (mPageItem.getDistY() * mParentInfo.getCurrentZoom()), 0, 0);
			mMoveWorker.setSensitivityLimits(.9f, .9f);
			break;

		}
		// Without this the worker would move the view but no open, close or stop callbacks would
		// reach this strip.
		mMoveWorker.setOnViewMoveLisnter(mMotionListener);

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mMoveWorker != null) {
			// Stops any running automatic slide so it does not keep driving a view that is no
			// longer attached.
			mMoveWorker.cancelAutoMove();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		if (mMoveWorker == null) {
			initMovableWorker();
		}
		mMoveWorker.moveIt(event);
		// Always consumes the event so the rest of the gesture keeps arriving here for the worker.
		return true;
	}

	@Override
	protected void onAutoplay() {
		if (mMoveWorker == null) {
			initMovableWorker();
		}
		// Slides by the strip's configured step, waiting the configured delay in milliseconds
		// between moves.
		mMoveWorker.autoMove(mPageItem.getStep(), mPageItem.getDelayms());

	}

	@Override
	protected void onRestart() {
		if (mMoveWorker != null) {
			mMoveWorker.cancelAutoMove();
		}

	}

	@Override
	protected void onNetworkReEstablished() {
	}

	@Override
	protected void onNetworkDisconnected() {
	}

	/**
	 * Translates the worker's position callbacks into open or close actions depending on which way
	 * the strip runs.
	 */
	private MovableWorker.OnViewMotionListener mMotionListener = new MovableWorker.SimpleOnViewMotionListener() {
		@Override
		public void onHorizontalPositionMove(MovableWorker.MotionListenerPosition position) {
			switch (position) {

			case MAX_POSITION:
				// For LEFT the flag check means a repeated MAX report opens only once, until a
				// close at MIN clears mAutoPlayDone.
				if (mPageItem.getDirection() == Strip.DirectionType.LEFT && !mAutoPlayDone) {
					mAutoPlayDone = true;
					mRestartDone = false;
					onOpen();
				} else if (mPageItem.getDirection() == Strip.DirectionType.RIGHT) {
					mRestartDone = true;
					mAutoPlayDone = false;
					onClose();
				}
				break;
			case MIN_POSITION:
				if (mPageItem.getDirection() == Strip.DirectionType.LEFT && !mRestartDone) {
					mRestartDone = true;
					mAutoPlayDone = false;
					onClose();
				} else if (mPageItem.getDirection() == Strip.DirectionType.RIGHT) {
					mAutoPlayDone = true;
					mRestartDone = false;
					onOpen();

				}
				break;
			default:
				break;
			}

		}

		@Override
		public void onVerticalPositionMove(MovableWorker.MotionListenerPosition position) {
			switch (position) {

				case MAX_POSITION:
					// UP opens at MAX and closes at MIN; DOWN does the reverse.
					if (mPageItem.getDirection() == Strip.DirectionType.UP) {
						mAutoPlayDone = true;
						mRestartDone = false;
						onOpen();
					} else if (mPageItem.getDirection() == Strip.DirectionType.DOWN) {
						mRestartDone = true;
						mAutoPlayDone = false;
						onClose();
					}
					break;
				case MIN_POSITION:
					if (mPageItem.getDirection() == Strip.DirectionType.UP) {
						mRestartDone = true;
						mAutoPlayDone = false;
						onClose();
					} else if (mPageItem.getDirection() == Strip.DirectionType.DOWN) {
						mAutoPlayDone = true;
						mRestartDone = false;
						onOpen();

					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onStopMotion() {
			// Fires whenever the worker reports that motion stopped, whatever the position
			// reached.
			createAndSendStripEvent();
		}

		private void onOpen() {
			startAutoplayChilds();
			startMASStripEvent();
		}

		private void onClose() {
			restartChilds();
			stopMASStripEvent();
		}

	};

    @Override
    public void onTapConfirmed() {}

	@Override
	public boolean isMoving() {
		// Before the first touch or autoplay there is no worker, so the strip counts as not
		// moving.
		if(mMoveWorker==null)
			return false;
		else 
			return mMoveWorker.isMoving();
	}

	@Override
	public float compatGetLeft() {
		// Returns the layout position as a float, which excludes any translation applied to the
		// view.
		return getLeft();
	}

	@Override
	public float compatGetRight() {
		return getRight();
	}

	@Override
	public float compatGetTop() {
		return getTop();
	}

	@Override
	public float compatGetBottom() {
		return getBottom();
	}

}
