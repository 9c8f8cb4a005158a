/*
 * Moves a strip by its absolute X/Y position, by drag, fling or autoplay. A MovableWorker11, built
 * on the first touch or autoplay, reads touch events and reports back through MotionListener.
 * Flings run on a Scroller that computeScroll steps each frame. Movement limits depend on the
 * strip's direction and are recomputed when the view is resized. Reaching an end of travel opens
 * or closes the strip, starting or resetting its children and the MAS strip event, and each stop
 * of motion sends a strip metric.
 */
package com.galdaro.visor.views.pageitems.strip;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.utils.MovableWorker;
import com.galdaro.visor.views.utils.MovableWorker11;
import com.galdaro.visor.xml.objects.Strip;

@TargetApi(11)
public class StripView11 extends StripView {

    public static final boolean   DEBUG  = false;

    public static final String    LOG_TAG = StripView11.class.getSimpleName();

    /**
     * Null until the first touch or autoplay, when layout positions are known; its bounds and
     * listener are set then.
     */
    private MovableWorker11       mMoveWorker;
    private Scroller              mScroller;

    /**
     * Travel limits handed to the worker and used for flings. The maxima are far edges, so a fling
     * subtracts the view's size.
     */
    private int                   mMaximumX;
    private int                   mMaximumY;

    private int                   mMinimumX;
    private int                   mMinimumY;

    private MotionListener        mMotionListener;

    public StripView11(Context context, Strip item, ViewPagerPage.ParentInfo parentInfo) {
        super(context, item, parentInfo);
        mMotionListener = new MotionListener();
        ViewCompat.setBackground(this, mPageItem.getImage());
        mScroller = new Scroller(context, new AccelerateInterpolator(1.5f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any running fling is stopped first, since its bounds are about to change.
        mScroller.forceFinished(true);

        // Limits are recomputed only once the worker exists; before that, initMovableWorker
        // computes them from scratch.
        if (mMoveWorker != null) {

            switch (mPageItem.getDirection()) {
            case DOWN:
                mMaximumY = getTop() + getHeight();
                mMaximumX = getWidth();
                mMinimumX = 0;
                mMinimumY = mParentInfo.getParentHeight() - getHeight();
                break;

            case LEFT:
                mMaximumY = getHeight();
                mMaximumX = getWidth();
                mMinimumX = getLeft();
                mMinimumY = 0;
                break;

            case RIGHT:
                mMaximumY = getHeight();
                mMaximumX = getLeft() + getWidth();
                mMinimumX = mParentInfo.getParentWidth() - getWidth();
                mMinimumY = 0;
                break;
            default:
                mMaximumY = getHeight() + getActualTopOffset() * 2;
                mMaximumX = getWidth();
                mMinimumX = 0;
                mMinimumY = getTop();
            }

            // The zoom ratio lets the worker rescale its position; zooming from 1.0 to 2.0 gives
            // 2.
            float newScale = mParentInfo.getCurrentZoom()
                    / mParentInfo.getPrevZoom();
            mMoveWorker.onSizeChanged(this, mMaximumY, mMaximumX, mMinimumX,
                    mMinimumY, newScale);
        }
    }

    /**
     * Chooses the travel axis, limits and drag sensitivity from the strip's direction, then builds
     * the worker with them. DOWN and the default case move vertically, while LEFT and RIGHT move
     * horizontally.
     */
    private void initMovableWorker() {

        MovableWorker.Movable moveType;
        float sMin, sMax;
        switch (mPageItem.getDirection()) {

        case DOWN:

            mMaximumX = getWidth();
            mMaximumY = (int) (getY() + getHeight());
            mMinimumX = 0;
            // The lowest Y keeps the strip's bottom on screen, less twice the root's top offset.
            // With a 1920 screen, height 600 and offset 50, that is 1220.
            mMinimumY = DeviceUtils.getScreenHeight() - getHeight() - getActualTopOffset() * 2;

            moveType = MovableWorker.Movable.VERTICAL;
            sMin = 1.1F;
            sMax = 0.95F;

            break;

        case LEFT:

            mMaximumX = getWidth();
            mMaximumY = getHeight();
            mMinimumX = (int) getX();
            mMinimumY = 0;

            moveType = MovableWorker.Movable.HORIZONAL;
            sMin = 0.9F;
            sMax = 0.9F;
            break;

        case RIGHT:

            mMaximumX = (int) (getX() + getWidth());
            mMaximumY = getHeight();
            // A RIGHT strip can move left until its right edge meets the parent's right edge.
            mMinimumX = ((ViewGroup) getParent()).getWidth() - getWidth();
            mMinimumY = 0;

            moveType = MovableWorker.Movable.HORIZONAL;
            sMin = 1.1F;
            sMax = 0.95F;

            break;
        // Every other direction, such as UP, moves vertically from the current Y.
        default:
            mMaximumX = getWidth();
            mMaximumY = getHeight() + getActualTopOffset() * 2;
            mMinimumX = 0;
            mMinimumY = (int) getY();

            moveType = MovableWorker.Movable.VERTICAL;
            sMin = 0.9F;
            sMax = 0.9F;

        }

        mMoveWorker = new MovableWorker11(moveType, this, mMaximumX,
                mMaximumY, mMinimumX, mMinimumY);
        mMoveWorker.setSensitivityLimits(sMin, sMax);
        mMoveWorker.setOnViewMoveLisnter(mMotionListener);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While a fling runs, its current value moves X for a horizontal strip and Y otherwise,
        // and another frame is posted. Once it ends the worker is marked still, so isMoving turns
        // false and touches stop being intercepted.
        if (mScroller.computeScrollOffset()) {
            if (mPageItem.getDisposition() == Strip.DispositionType.HORZ) {
                setX(mScroller.getCurrX());
            } else {
                setY(mScroller.getCurrY());
            }
            android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
        } else {
            if (mMoveWorker != null) {
                mMoveWorker.setIsMoving(false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The base stops MAS tracking first; then any autoplay is cancelled and the worker's
        // clearReference is called.
        super.onDetachedFromWindow();
        if (mMoveWorker != null) {
            mMoveWorker.cancelAutoMove();
            mMoveWorker.clearReference();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The worker is built lazily here because its limits need the laid-out position. Every
        // event is consumed.
        super.onTouchEvent(event);
        if (mMoveWorker == null) {
            initMovableWorker();
        }
        mMoveWorker.moveIt(event);
        return true;
    }

    @Override
    protected void onAutoplay() {
        if (mMoveWorker == null) {
            initMovableWorker();
        }
        // The step size and the delay per step come from the strip item.
        mMoveWorker.autoMove(mPageItem.getStep(), mPageItem.getDelayms());
    }

    @Override
    protected void onRestart() {
        if (mMoveWorker != null) {
            mMoveWorker.cancelAutoMove();
        }
        // Sets X and Y back to the layout edges, undoing any translation from dragging or
        // autoplay.
        setX(getLeft());
        setY(getTop());
    }

    @Override
    protected void onNetworkReEstablished() {
        // Not used
    }

    @Override
    protected void onNetworkDisconnected() {
        // Not used
    }

    private void fling(int velocityX, int velocityY) {

        int startX = (int) getX();
        int startY = (int) getY();

        mScroller.forceFinished(true);
        // Scroller bounds apply to the top-left corner, so the maxima subtract the view's size: a
        // maximum of 1000 with width 400 lets X reach 600.
        mScroller.fling(startX, // X Position
                startY, // Y Position
                velocityX, // Velocity X
                velocityY, // Velocity Y
                mMinimumX, // Min X
                mMaximumX - getWidth(), // Max X
                mMinimumY, // Min Y
                mMaximumY - getHeight());// Max Y
        // Posting a frame makes computeScroll start stepping the fling.
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void onTapConfirmed() {
    }

    @Override
    public boolean isMoving() {
        return mMoveWorker != null && mMoveWorker.isMoving();
    }

    @Override
    public float compatGetLeft() {
        return getX();
    }

    @Override
    public float compatGetRight() {
        return getX() + getWidth();
    }

    @Override
    public float compatGetTop() {
        return getY();
    }

    @Override
    public float compatGetBottom() {
        return getY() + getHeight();
    }

    private class MotionListener extends MovableWorker.SimpleOnViewMotionListener {

        @Override
        public void onDown() {
            // Touching down stops a running fling, so the finger catches the strip.
            mScroller.forceFinished(true);
        }

        @Override
        public void onFling(float velocityX, float velocityY) {
            fling((int) velocityX, (int) velocityY);
        }

        @Override
        public void onHorizontalPositionMove(MovableWorker.MotionListenerPosition position) {
            // A LEFT strip opens on reaching the maximum and closes at the minimum; a RIGHT strip
            // is the reverse. The flags allow each only once until the other happens.
            switch (position) {
                case MAX_POSITION:
                    if (mPageItem.getDirection() == Strip.DirectionType.LEFT
                            && !mAutoPlayDone) {
                        mAutoPlayDone = true;
                        mRestartDone = false;
                        onOpen();
                    } else if (mPageItem.getDirection() == Strip.DirectionType.RIGHT
                            && !mRestartDone) {
                        mRestartDone = true;
                        mAutoPlayDone = false;
                        onClose();
                    }
                    break;
                case MIN_POSITION:
                    if (mPageItem.getDirection() == Strip.DirectionType.LEFT
                            && !mRestartDone) {
                        mRestartDone = true;
                        mAutoPlayDone = false;
                        onClose();
                    } else if (mPageItem.getDirection() == Strip.DirectionType.RIGHT
                            && !mAutoPlayDone) {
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
            // An UP strip opens at the maximum and closes at the minimum; a DOWN strip is the
            // reverse.
            switch (position) {
            case MAX_POSITION:
                if (mPageItem.getDirection() == Strip.DirectionType.UP
                        && !mAutoPlayDone) {
                    mAutoPlayDone = true;
                    mRestartDone = false;
                    onOpen();
                } else if (mPageItem.getDirection() == Strip.DirectionType.DOWN
                        && !mRestartDone) {
                    mRestartDone = true;
                    mAutoPlayDone = false;
                    onClose();
                }
                break;
            case MIN_POSITION:
                if (mPageItem.getDirection() == Strip.DirectionType.UP
                        && !mRestartDone) {
                    mRestartDone = true;
                    mAutoPlayDone = false;
                    onClose();
                } else if (mPageItem.getDirection() == Strip.DirectionType.DOWN
                        && !mAutoPlayDone) {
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
            // Sends one strip metric each time motion stops.
            createAndSendStripEvent();
        }

        /**
         * Closing resets the children and stops MAS tracking; opening starts child autoplay and
         * MAS tracking.
         */
        private void onClose() {
            restartChilds();
            stopMASStripEvent();
        }

        private void onOpen() {
            startAutoplayChilds();
            startMASStripEvent();
        }

    }

    /**
     * The root parent's Y on screen, used as the top inset in the vertical limits.
     */
    private int getActualTopOffset() {
        int[] l = new int[2];
        mParentInfo.getRootParent().getLocationOnScreen(l);
        return l[1];
    }

    private int getActualLeftOffset() {
        int[] l = new int[2];
        mParentInfo.getRootParent().getLocationOnScreen(l);
        return l[0];
    }

}
