package com.galdaro.visor.views.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.views.ViewPagerPage;

/**
 * Implementacion de MovableWorker que soporta:
 * <ul>
 * <li>movimientos mediante toques/gestos en la pantalla</li>
 * <li>movimiento automatico repetido cada n milisegundos</li>
 * <li>listener para que te avise de moving/stop moving y posicion actual a la
 * que se ha desplazado</li>
 * <li>
 * Es capaz de mantener los botones en las mismas posiciones relativas al
 * redimensionar el tamaño de la caja</li>
 * </ul>
 */
public class MovableWorker8 extends MovableWorker {
    /**
     * Tag and flag for debug logging; with DEBUG true every auto-move step logs.
     */
    private static final String LOG_TAG = MovableWorker8.class.getSimpleName();
    private static final boolean DEBUG = true;

    // Handler constant
    private static final int AUTO_MOVE = 0;

    private View mView;
    private int mBoxWidth;
    private int mBoxHeight;
    private final Movable mMoveType;
    private OnViewMotionListener mOnViewMoveListener;
    private boolean mIsMoving;
    /**
     * Cast once at construction and mutated in place; each move writes a margin here and reapplies
     * the same object.
     */
    private ViewPagerPage.LayoutParams mLayoutParams;
    private int mMinX;
    private int mMinY;
    private int mDelayms;
    /**
     * Last applied positions. autoMove reloads them from the layout margins, and reset sets both
     * to 0 without touching the margins.
     */
    private int mXPos;
    private int mYPos;
    /**
     * Signed step per auto-move tick. Positive runs toward the box size, negative toward the
     * minimums.
     */
    private int mStepBtwMove;
    private float mLastY;
    private float mLastX;

    /**
     * The anonymous Handler holds a reference to this worker, so queued AUTO_MOVE messages keep it
     * alive until cancelAutoMove clears them.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Calcula la siguiente posicion del movimiento automatico
            int triggerX;
            // Each axis advances by the step until it equals its trigger exactly. Example: step
            // 10, box height 35, start 0 gives 10, 20, 30, then 35 from clamp, then no change.
            int triggerY;
            if (mStepBtwMove > 0) {
                triggerX = mBoxWidth;
                triggerY = mBoxHeight;
            }
            else {
                triggerX = mMinX;
                triggerY = mMinY;
            }
            int newX = (mMoveType == Movable.VERTICAL || mXPos == triggerX) ? mXPos : mXPos + mStepBtwMove;
            int newY = (mMoveType == Movable.HORIZONAL || mYPos == triggerY) ? mYPos : mYPos + mStepBtwMove;

            // When neither coordinate changes, nothing is rescheduled and the loop ends. A step of
            // 0 ends on the first message.
            if (newY == mYPos && newX == mXPos) {
                if (DEBUG)
                    LogUtils.debugLog(LOG_TAG, "animacion finalizada.");
            }
            else {
                if (DEBUG)
                    LogUtils.debugLog(LOG_TAG, "animacion: nuevo movimiento");
                doAutoMove(newX, newY);
            }
        }
    };

    /**
     * @param type
     *            Elige el tipo de movimiento entre: MovableWorker.Movable.FREE,
     *            MovableWorker.Movable.VERTICAL o
     *            MovableWorker.Movable.HORIZONAL
     * @param view
     *            view que se quiere mover
     * @param boxWidth
     *            ancho de la caja que contiene a la view que se quiere mover
     * @param boxHeight
     *            alto de la caja que contiene a la view que se quiere mover
     */
    public MovableWorker8(int type, View view, int boxWidth, int boxHeight, int minX, int minY) {
        // Only codes 1 to 4 are recognised; any other value falls back to FREE.
        switch (type) {
            case 1:
                mMoveType = Movable.FREE;
                break;
            case 2:
                mMoveType = Movable.VERTICAL;
                break;
            case 3:
                mMoveType = Movable.HORIZONAL;
                break;
            case 4:
                mMoveType = Movable.HORIZONTAL_OR_VERTICAL;
                break;

            default:
                mMoveType = Movable.FREE;
                break;
        }
        mView = view;
        mBoxHeight = boxHeight;
        mBoxWidth = boxWidth;
        mIsMoving = false;
        mMinX = minX;
        mMinY = minY;
        // The view's layout params must already be ViewPagerPage.LayoutParams, or this cast throws
        // ClassCastException.
        mLayoutParams = (ViewPagerPage.LayoutParams) mView.getLayoutParams();
    }

    /**
     * @param moveType
     *            Elige el tipo de movimiento entre: MovableWorker.Movable.FREE,
     *            MovableWorker.Movable.VERTICAL o
     *            MovableWorker.Movable.HORIZONAL
     * @param view
     *            view que se quiere mover
     * @param boxWidth
     *            ancho de la caja que contiene a la view que se quiere mover
     * @param boxHeight
     *            alto de la caja que contiene a la view que se quiere mover
     */
    public MovableWorker8(Movable moveType, View view, int boxWidth, int boxHeight, int minX, int minY) {
        mView = view;
        mMoveType = moveType;
        mBoxHeight = boxHeight;
        mBoxWidth = boxWidth;
        mIsMoving = false;
        mLayoutParams = (ViewPagerPage.LayoutParams) mView
                .getLayoutParams();
        mMinX = minX;
        mMinY = minY;
    }

    /**
     * Deltas smaller than one pixel are ignored. The int cast truncates toward zero: 2.7 moves 2
     * and -1.5 moves -1. The remainder is lost because mLastX is updated anyway.
     */
    private void doHorizontalMove(float newX) {
        // Validations
        if (Math.abs(newX) >= 1f) {
            // Aqui realizamos el movimiento
            mXPos = clamp(mXPos + (int) newX, 0, mBoxWidth, mMinX);
            // Min is tested before max, so a position inside both zones reports MIN_POSITION.
            if (mOnViewMoveListener != null) {
                if (isInMinZone(mMinX, mXPos)) {
                    mOnViewMoveListener.onHorizontalPositionMove(MotionListenerPosition.MIN_POSITION);
                }
                else if (isInMaxZone(mBoxWidth, mXPos)) {
                    mOnViewMoveListener.onHorizontalPositionMove(MotionListenerPosition.MAX_POSITION);
                }
                else {
                    mOnViewMoveListener.onHorizontalPositionMove(MotionListenerPosition.MID_POSITION);
                }
            }
            mLayoutParams.leftMargin = mXPos;
            mView.setLayoutParams(mLayoutParams);
            mView.getParent().requestLayout();
        }
    }

    /**
     * Called with size 0, this keeps the result within [minPos, higherMargin]. With minPos 10 and
     * higherMargin 300: 350 gives 300, 5 gives 10, and 10 stays 10.
     */
    private int clamp(int newPosition, int size, int higherMargin, int minPos) {
        int realScroll = newPosition;
        if (newPosition > minPos) {
            if (newPosition + size >= higherMargin) {
                realScroll = higherMargin - size;
            }
            else {
                realScroll = newPosition;
            }
        }
        else if (newPosition < minPos) {
            if (newPosition <= minPos) {
                realScroll = minPos;
            }
            else {
                realScroll = newPosition;
            }
        }
        return realScroll;
    }
    
    @Override
    protected boolean isInMinZone(int min, int coord) {
        // With a zero minimum, only an exact 0 counts as the min zone. Other minimums use the base
        // rule.
        if(min == 0) {
            return coord == min;
        }
        return super.isInMinZone(min, coord);
    }
    
    @Override
    protected boolean isInMaxZone(int max, int coord) {
        // With a zero maximum, only an exact 0 counts as the max zone.
        if(max == 0) {
            return max == coord;
        }
        return super.isInMaxZone(max, coord);
    }

    private void doVerticalMove(float newY) {
        // Validations
        if (Math.abs(newY) >= 1f) {
            // Aqui realizamos el movimiento
            mYPos = clamp(mYPos + (int) newY, 0, mBoxHeight, mMinY);
            if (mOnViewMoveListener != null) {
                if (isInMinZone(mMinY, mYPos)) {
                    mOnViewMoveListener.onVerticalPositionMove(MotionListenerPosition.MIN_POSITION);
                }
                else if (isInMaxZone(mBoxHeight, mYPos)) {
                    mOnViewMoveListener.onVerticalPositionMove(MotionListenerPosition.MAX_POSITION);
                }
                else {
                    mOnViewMoveListener.onVerticalPositionMove(MotionListenerPosition.MID_POSITION);
                }
            }
            mLayoutParams.topMargin = mYPos;
            mView.setLayoutParams(mLayoutParams);
            mView.getParent().requestLayout();
        }
    }

    /**
     * A move event with no change on either axis is skipped.
     */
    public void moveIt(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();

                // A new touch stops any running auto-move, so the finger and the handler never
                // drive the view at the same time.
                cancelAutoMove();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mOnViewMoveListener != null) {
                    mOnViewMoveListener
                            .onStopMotion();
                }
                mIsMoving = false;

                break;
            case MotionEvent.ACTION_MOVE:
                // onStartMotion fires once per gesture. mIsMoving is cleared only on UP or CANCEL.
                if (!mIsMoving) {
                    if (mOnViewMoveListener != null) {
                        mOnViewMoveListener
                                .onStartMotion();
                    }
                    mIsMoving = true;
                }
                if (event.getY() != mLastY || event.getX() != mLastX) {
                    // The finger delta has the parent's parentGetScrollX/Y value added before it
                    // is applied.
                    float newX = event.getX()
                            - mLastX
                            + ((ViewPagerPage) mView
                                    .getParent())
                                    .parentGetScrollX();
                    float newY = event.getY()
                            - mLastY
                            + ((ViewPagerPage) mView
                                    .getParent())
                                    .parentGetScrollY();

                    switch (mMoveType) {
                        case FREE:
                            break;
                        case HORIZONAL:
                            doHorizontalMove(newX);
                            break;
                        case HORIZONTAL_OR_VERTICAL:
                            break;
                        case VERTICAL:
                            doVerticalMove(newY);
                            break;
                        default:
                            break;
                    }
                    // Reference points advance only after a move was processed, so the next delta
                    // is relative to this event.
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
            default:
                break;
        }
    }

    public void autoMove(int step, int delayms) {
        if (DEBUG)
            LogUtils.debugLog(LOG_TAG, "animacion iniciada.");

        // Positions are reread from the current margins, so auto-move starts from where touch or
        // resize left the view.
        mStepBtwMove = step;
        mDelayms = delayms;
        mXPos = mLayoutParams.leftMargin;
        mYPos = mLayoutParams.topMargin;

        Message msg = mHandler.obtainMessage(AUTO_MOVE);

        // A delay of zero or less sends the first step immediately. Later steps always use
        // mDelayms.
        if (delayms > 0)
            mHandler.sendMessageDelayed(msg, delayms);
        else
            mHandler.sendMessage(msg);
    }

    public void cancelAutoMove() {
        if (DEBUG)
            LogUtils.debugLog(LOG_TAG, "animacion cancelada.");
        // A null token removes every pending message of this handler, which covers all queued
        // auto-move steps.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void doAutoMove(int newX, int newY) {
        // Validations
        switch (mMoveType) {
            case FREE:
                break;
            case HORIZONAL:
                // newX and newY are the positions to reach; the moves take the step from here
                doHorizontalMove(newX - mXPos);
                break;
            case HORIZONTAL_OR_VERTICAL:
                break;
            case VERTICAL:
                doVerticalMove(newY - mYPos);
                break;

            default:
                break;
        }
        // Rescheduling depends only on the vertical position compared with box height minus view
        // height, whatever the move type.
        if (mYPos != mBoxHeight - mView.getHeight()) {
            // Programa el siguiente paso del movimiento automatico
            Message msg = mHandler.obtainMessage(AUTO_MOVE);
            mHandler.sendMessageDelayed(msg, mDelayms);
        }
    }

    public void onSizeChanged(int boxWidth, int boxHeight, int minX, int minY, float scaleRate) {
        // Cancelamos movimiento automatico
        cancelAutoMove();

        setBoxHeight(boxHeight);
        setBoxWidth(boxWidth);
        mMinX = minX;
        mMinY = minY;

        boolean changed = false;
        // Only the moving axis is scaled; the other margin stays where the page placed it.
        if ((mMoveType != Movable.VERTICAL)) {
            // A compound assignment truncates the float product: 101 * 0.5 gives 50.
            mLayoutParams.leftMargin *= scaleRate;
            changed = true;
        }
        if ((mMoveType != Movable.HORIZONAL)) {
            mLayoutParams.topMargin *= scaleRate;
            changed = true;
        }
        if (changed) {
            mView.setLayoutParams(mLayoutParams);
            mView.getParent().requestLayout();
        }
    }

    public void reset(int boxWidth, int boxHeight) {
        setBoxWidth(boxWidth);
        setBoxHeight(boxHeight);
        mYPos = 0;
        mXPos = 0;
    }

    public void setBoxHeight(int height) {
        mBoxHeight = height;
    }

    public void setBoxWidth(int width) {
        mBoxWidth = width;
    }

    /**
     * Only one listener is kept; setting another replaces it, and null disables the callbacks.
     */
    public void setOnViewMoveLisnter(
            OnViewMotionListener viewMoveListener) {
        mOnViewMoveListener = viewMoveListener;
    }

    /**
     * Indica si la view esta en movimiento o no
     */
    @Override
    public boolean isMoving() {
        return mIsMoving;
    }
}
