package com.galdaro.visor.views.utils;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * MovableWorker para Honeycomb y superiores: mueve la view con setX/setY dentro de la caja
 * [min, max - tamaño de la view], con el dedo o con un movimiento automatico, y avisa de onDown y
 * de los flings al listener (la view hace el fling).
 */
public class MovableWorker11 extends MovableWorker {

	private View mView;
	private final Movable mMoveType;
	private int mMaxX;
	private int mMaxY;
	private int mMinX;
	private int mMinY;
	private OnViewMotionListener mOnViewMoveListener = new SimpleOnViewMotionListener();
	private boolean mIsMoving;
	private float mLastX;
	private float mLastY;
	private final Handler mHandler = new Handler();
	private final GestureDetector mGestureDetector;

	public MovableWorker11(int type, View view, int maxX, int maxY, int minX, int minY) {
		// Codigos 1 a 4 como en MovableWorker8; cualquier otro es FREE.
		this(type == 2 ? Movable.VERTICAL : type == 3 ? Movable.HORIZONAL
				: type == 4 ? Movable.HORIZONTAL_OR_VERTICAL : Movable.FREE, view, maxX, maxY, minX, minY);
	}

	public MovableWorker11(Movable moveType, View view, int maxX, int maxY, int minX, int minY) {
		mMoveType = moveType;
		mView = view;
		mMaxX = maxX;
		mMaxY = maxY;
		mMinX = minX;
		mMinY = minY;
		mGestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mOnViewMoveListener.onDown();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mOnViewMoveListener.onFling(canMoveX() ? velocityX : 0, canMoveY() ? velocityY : 0);
				return true;
			}
		});
	}

	private boolean canMoveX() {
		return mMoveType != Movable.VERTICAL;
	}

	private boolean canMoveY() {
		return mMoveType != Movable.HORIZONAL;
	}

	/**
	 * Arrastra la view con el dedo. Devuelve true: el gesto es de este worker.
	 */
	public boolean moveIt(MotionEvent event) {
		if (mView == null) {
			return false;
		}
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			cancelAutoMove();
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsMoving) {
				mIsMoving = true;
				mOnViewMoveListener.onStartMotion();
			}
			float dx = event.getRawX() - mLastX;
			float dy = event.getRawY() - mLastY;
			if (mMoveType == Movable.HORIZONTAL_OR_VERTICAL) {
				// Solo el eje dominante del gesto
				if (Math.abs(dx) > Math.abs(dy)) {
					dy = 0;
				} else {
					dx = 0;
				}
			}
			moveBy(canMoveX() ? dx : 0, canMoveY() ? dy : 0);
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsMoving = false;
			mOnViewMoveListener.onStopMotion();
			break;
		default:
			break;
		}
		return true;
	}

	private void moveBy(float dx, float dy) {
		if (dx != 0) {
			int x = clamp(mView.getX() + dx, mMinX, mMaxX - mView.getWidth());
			mView.setX(x);
			mOnViewMoveListener.onHorizontalPositionMove(position(mMinX, mMaxX - mView.getWidth(), x));
		}
		if (dy != 0) {
			int y = clamp(mView.getY() + dy, mMinY, mMaxY - mView.getHeight());
			mView.setY(y);
			mOnViewMoveListener.onVerticalPositionMove(position(mMinY, mMaxY - mView.getHeight(), y));
		}
	}

	private MotionListenerPosition position(int min, int max, int coord) {
		if (isInMinZone(min, coord)) {
			return MotionListenerPosition.MIN_POSITION;
		}
		return isInMaxZone(max, coord) ? MotionListenerPosition.MAX_POSITION : MotionListenerPosition.MID_POSITION;
	}

	private static int clamp(float value, int min, int max) {
		return (int) Math.max(min, Math.min(max, (long) value));
	}

	/**
	 * Mueve la view step pixeles cada delayms hasta llegar al extremo de la caja (hacia el maximo
	 * con step positivo, hacia el minimo con step negativo).
	 */
	public void autoMove(final int step, final int delayms) {
		cancelAutoMove();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mView == null) {
					return;
				}
				float oldX = mView.getX(), oldY = mView.getY();
				moveBy(canMoveX() ? step : 0, canMoveY() ? step : 0);
				if (mView.getX() != oldX || mView.getY() != oldY) {
					mHandler.postDelayed(this, delayms);
				}
			}
		}, Math.max(delayms, 0));
	}

	public void cancelAutoMove() {
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Nueva caja tras un cambio de tamaño o de zoom: la posicion se escala con scaleRate.
	 */
	public void onSizeChanged(View view, int maxY, int maxX, int minX, int minY, float scaleRate) {
		cancelAutoMove();
		mView = view;
		mMaxX = maxX;
		mMaxY = maxY;
		mMinX = minX;
		mMinY = minY;
		if (canMoveX()) {
			mView.setX(mView.getX() * scaleRate);
		}
		if (canMoveY()) {
			mView.setY(mView.getY() * scaleRate);
		}
	}

	public void reset(int maxX, int maxY) {
		cancelAutoMove();
		mMaxX = maxX;
		mMaxY = maxY;
		mIsMoving = false;
	}

	public void setOnViewMoveLisnter(OnViewMotionListener listener) {
		mOnViewMoveListener = listener != null ? listener : new SimpleOnViewMotionListener();
	}

	public void setIsMoving(boolean isMoving) {
		mIsMoving = isMoving;
	}

	@Override
	public boolean isMoving() {
		return mIsMoving;
	}

	/**
	 * Suelta la view para que el worker no la retenga mas alla de su vida.
	 */
	public void clearReference() {
		cancelAutoMove();
		mView = null;
	}
}
