/*
 * Pans a single child that is larger than this frame: finger drags move it through a gesture
 * detector, and flings run on a Scroller that computeScroll steps through once per animation
 * frame. Scroll offsets stay between zero and the child's size minus this view's size, and an axis
 * on which the child fits is held at zero. Touches go to the child until a move passes the paging
 * slop and the child page reports it cannot scroll that way; only then is the gesture intercepted.
 * When the three-argument constructor's flag and the app setting are both on, onMeasure shrinks
 * this view to a 4:3 or 3:4 box. Each scrollTo asks the optional InvalidateCallback whether the
 * child must be redrawn.
 */
package com.galdaro.visor.views.pdfview;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.views.PMTouchHandler;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Page;

public class IPVScrollView extends FrameLayout implements PMTouchHandler {
    private static final boolean DEBUG = false;
    private static final String LOG_TAG = IPVScrollView.class.getCanonicalName();
    private static final int INVALID_POINTER = -1;
    /**
     * Takes effect in onMeasure only together with AppConfig's fixed-ratio setting, and can only
     * be set by the three-argument constructor.
     */
    private boolean mFourThirds;
    private Page mPage;
    /**
     * Id of the pointer the current gesture follows; it goes back to INVALID_POINTER on up or
     * cancel, so moves that arrive without a recorded down are not measured.
     */
    private int mActivePointerId = INVALID_POINTER;
    /**
     * Point that slop is measured from: set on down, and moved to the latest position whenever the
     * child takes a move or a drag starts.
     */
    private float mLastMotionY;
    private float mLastMotionX;
    /**
     * Paging slop in pixels, which is larger than the normal touch slop, so small wobbles still
     * reach the child page.
     */
    private int mTouchSlop;
    /**
     * Set once the slop is passed; while true, every later event except down, up and cancel is
     * intercepted.
     */
    private boolean mIsBeingDragged;
    private Scroller mScroller;
    protected GestureDetectorCompat mDragDetector;
    /**
     * May be null, in which case scrollTo never invalidates the child.
     */
    private InvalidateCallback mInvalidateCallback;
    private final GestureDetector.SimpleOnGestureListener mScrollGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch halts any running fling at its current position; returning true keeps
            // the detector sending the later scroll and fling events for this gesture.
            mScroller.forceFinished(true);

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The distances are the old finger position minus the new one, so a positive value
            // moves the content toward its end; each axis is trimmed at the edges, and an axis on
            // which the child fits contributes zero.
            boolean result = false;
            int realDistanceY = 0;
            int realDistanceX = 0;
            if (existVerticalScroll()) {
                realDistanceY = computeDistanceAllow((int) distanceY, getScrollY(), getHeight(), getChildAt(0).getHeight(), 0);
            }

            if (existHorizontalScroll()) {
                realDistanceX = computeDistanceAllow((int) distanceX, getScrollX(), getWidth(), getChildAt(0).getWidth(), 0);
            }

            // Reports the event as consumed only when the view actually moved, so a drag against
            // an edge returns false.
            if (realDistanceX != 0 || realDistanceY != 0) {
                scrollBy(realDistanceX, realDistanceY);
                result = true;
            }

            return result;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The upper bounds are the full child sizes, not the largest valid offsets;
            // computeScroll clamps each frame to the real range. Velocities are negated because a
            // finger moving down must scroll the content up.
            mScroller.fling(getScrollX(), getScrollY(), -(int) velocityX, -(int) velocityY, 0, getChildAt(0).getWidth(), 0, getChildAt(0).getHeight());
            // Schedules the first computeScroll so the fling starts moving.
            ViewCompat.postInvalidateOnAnimation(IPVScrollView.this);
            return true;
        }
    };


    public IPVScrollView(Context context) {
        this(context, null);
    }

    public IPVScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, INVALID_POINTER);
    }


    public IPVScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The detector feeds mScrollGestureListener, whose onFling starts mScroller and whose
        // onDown stops it.
        mDragDetector = new GestureDetectorCompat(context, mScrollGestureListener);
        mScroller = new Scroller(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    public IPVScrollView(Context context, boolean isFourThirds, Page page) {
        this(context);
        mFourThirds = isFourThirds;
        mPage = page;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A page counts as landscape when its width exceeds its height divided by pages per page.
        // For example 800 wide, 1200 high and 2 per page gives 800 > 600, so landscape. mPage must
        // be set (three-argument constructor) before the first measure.
        boolean isLandscape = (mPage.getWidth().intValue() > mPage.getHeight().intValue() / mPage.getPagNumPerPage());

        float protecWidth = getMeasuredWidth();
        float protecHeight = getMeasuredHeight();

        // With both flags on, the measured box keeps its limiting side and the other side follows
        // the ratio; with either flag off, the size measured by FrameLayout stands.
        if (mFourThirds && AppConfig.getInstance().isFixedRatio43()) {
            // For example, 1200x800 gives 1.5 >= 1.33, so a landscape page gets 1066x800 and a
            // portrait page gets 600x800.
            if (protecWidth / protecHeight >= (float) 4f / 3f) { // if ratio width/height is at least 4/3
                if (isLandscape) {
                    setMeasuredDimension((int) (protecHeight * 4f / 3f), (int) protecHeight);
                } else {
                    setMeasuredDimension((int) (protecHeight * 3f / 4f), (int) protecHeight);
                }
            } else if (protecHeight / protecWidth >= (float) 4f / 3f) {
                // For example, 600x1000 gives 1.67 >= 1.33 for height over width, so a landscape
                // page gets 600x450 and a portrait page gets 600x800.
                if (isLandscape) {
                    setMeasuredDimension((int) protecWidth, (int) (protecWidth * 3f / 4f));
                } else {
                    setMeasuredDimension((int) protecWidth, (int) (protecWidth * 4f / 3f));
                }
            } else if (isLandscape) {
                setMeasuredDimension((int) protecWidth, (int) (protecWidth * 3f / 4f));
            } else {
                setMeasuredDimension((int) (protecHeight * 3f / 4f), (int) protecHeight);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Runs once per frame after each postInvalidateOnAnimation until the Scroller finishes;
        // returns at once when no fling is active.
        if (mScroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            // An axis without overflow stays at 0 instead of following the fling.
            int x = 0;
            int y = 0;
            if (existHorizontalScroll()) {
                x = mScroller.getCurrX();
            }
            if (existVerticalScroll()) {
                y = mScroller.getCurrY();
            }
            if (oldX != x || oldY != y) {
                // Trims the fling position to the valid range; for example x=700 with width 500
                // and child 1000 gives 700+500 >= 1000, so the view scrolls to 500.
                scrollTo(clamp(x, getWidth(), getChildAt(0).getWidth()), clamp(y, getHeight(), getChildAt(0).getHeight()));
            }
            // Keeps the frame loop going until computeScrollOffset returns false.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public boolean isScrolling() {
        // True while a fling is still moving, and false again once onDown force-finishes it.
        return !mScroller.isFinished();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sends the current offset through the overriding scrollTo after each layout, so the
        // InvalidateCallback is asked with equal old and new positions.
        scrollTo(getScrollX(), getScrollY());
    }


    public void setInvalidateCallback(InvalidateCallback invalidateCallback) {
        mInvalidateCallback = invalidateCallback;
    }

    /**
     * Limits offset n to the range 0 to child minus my, where my is this view's size on that axis:
     * a positive n past the end becomes child minus my, and any negative n becomes 0.
     */
    public static int clamp(int n, int my, int child) {
        if (n > 0) { // scroll hacia la derecha
            if (n + my >= child) { // si el siguiente scroll es mayor que el ancho del hijo
                // entonces ponemos el scroll al maximo posible para cubrir el ancho del hijo
                return child - my;
            }
        } else if (n < 0) { // scroll hacia la izquierda
            if (n <= 0) {
                return 0;
            }
        }
        return n;
    }

    /**
     * Trims a requested step so the offset stays between minScroll and totalSize minus size; at
     * the edge it is already on, the step becomes zero.
     */
    private int computeDistanceAllow(int mouseDistance, int currentPosition, int size, int totalSize, int minScroll) {
        int realDistanceX = mouseDistance;
        if (mouseDistance < minScroll) { // hacia la izquierda
            if (currentPosition == minScroll) {
                realDistanceX = 0;
            } else {
                int futureX = currentPosition + mouseDistance;
                if (futureX < minScroll) {
                    // For example, at position 100 a step of -150 would reach -50, so only -100 is
                    // allowed, which lands on 0.
                    realDistanceX = -currentPosition;
                }
                futureX = currentPosition + realDistanceX;
            }
        } else { // hacia la derecha
            if ((currentPosition + size) == totalSize) {
                realDistanceX = minScroll;
            } else {
                int futureX = currentPosition + size + mouseDistance;
                if (futureX > totalSize) {
                    // For example, at position 100 with size 500, total 800 and a step of 300, the
                    // end would reach 900, so only 200 is allowed.
                    realDistanceX = totalSize - (currentPosition + size);
                }
            }
        }
        return realDistanceX;
    }


    /**
     * A negative distance means toward the top; zero is treated as downward. Returns false at the
     * matching edge or when the child fits vertically.
     */
    private boolean canScrollVertically(float yDistance) {
        if (!existVerticalScroll()) {
            return false;
        }

        if (yDistance < 0) { // up scroll
            if (getScrollY() <= 0) {
                return false;
            }
        } else { // down scroll
            if (getScrollY() + getHeight() >= getChildAt(0).getHeight()) {
                return false;
            }
        }
        return true;
    }

    private boolean canScrollHorizontally(float xDistance) {
        if (!existHorizontalScroll()) {
            return false;
        }

        if (xDistance < 0) { // left scroll
            if (getScrollX() <= 0) {
                return false;
            }
        } else { // right scroll
            if (getScrollX() + getWidth() >= getChildAt(0).getWidth()) {
                return false;
            }
        }
        return true;
    }

    public boolean existVerticalScroll() {
        // Only the first child is considered; with no child there is no scroll on either axis.
        return getChildCount() != 0 && this.getChildAt(0).getHeight() > this.getHeight();
    }

    public boolean existHorizontalScroll() {
        return getChildCount() != 0 && this.getChildAt(0).getWidth() > this.getWidth();
    }

    @Override
    public void scrollTo(int x, int y) {
        // The callback is asked before super.scrollTo, because getScrollX and getScrollY already
        // return the new values afterwards.
        final boolean needsInvalidate = mInvalidateCallback != null && mInvalidateCallback.needInvalidate(getScrollX(), getScrollY(), x, y);
        super.scrollTo(x, y);
        if (needsInvalidate && getChildCount() > 0) {
            getChildAt(0).invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This method JUST determines whether we want to intercept the motion.
        // If we return true, onTouchEvent will be called and the drag detector does the scrolling.
        if (ev.getPointerCount() > 1 && (ev.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_POINTER_UP) {
            // Gestures with more than one finger go to the child, for example a pinch. Pointer-up
            // events still pass so that the tracked pointer can change.
            return false;
        }

        /*
        * Shortcut the most recurring case: the user is in the dragging
        * state and he is moving his finger.  We want to intercept this
        * motion.
        */
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP)) {
            // handled after the switch
        } else if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            // Once a drag has started, later moves are taken without more checks, and onTouchEvent
            // scrolls the view through the detector.
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                /*
                * mIsBeingDragged == false, otherwise the shortcut would have caught it. Check
                * whether the user has moved far enough from his original down touch.
                */

                /*
                * Locally do absolute value. mLastMotionY is set to the y value
                * of the down event.
                */
                final int activePointerId = mActivePointerId;
                if (activePointerId == INVALID_POINTER) {
                    // If we don't have a valid id, the touch down wasn't on
                    // content.
                    break;
                }

                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                final float x = MotionEventCompat.getX(ev, pointerIndex);

                final float xDiff = x - mLastMotionX;
                final float yDiff = MotionEventCompat.getY(ev, pointerIndex) - mLastMotionY;
                final float xDiffAbs = Math.abs(xDiff);
                final float yDiffAbs = Math.abs(yDiff);

                // Asks the child page whether it can use this move itself; if it can, the move is
                // left to the child and the slop origin moves to this point, so the slop is
                // measured again from here.
                if (canScroll(this, false, (int) xDiff, (int) yDiff, (int) x, (int) MotionEventCompat.getY(ev, pointerIndex), ev.getPointerCount())) {
                    mLastMotionX = x;
                    mLastMotionY = MotionEventCompat.getY(ev, pointerIndex);

                    return false;
                }


                // Either axis passing the slop starts a drag, and returning true sends the rest of
                // the gesture to onTouchEvent.
                if ((xDiffAbs > mTouchSlop) || (yDiffAbs > mTouchSlop)) {
                    mIsBeingDragged = true;
                    mLastMotionX = x;
                    mLastMotionY = MotionEventCompat.getY(ev, pointerIndex);
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
	            /* Remember location of down touch */
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                mIsBeingDragged = false;

                // The down event goes to the child, not to onTouchEvent, so it is passed to the
                // detector here; otherwise the detector could not work out the scroll distances
                // for the moves it gets after interception.
                mDragDetector.onTouchEvent(ev);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }

	    /*
         * The only time we want to intercept motion events is if we are in the
	     * drag mode.
	     */
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Clears the drag state so the next gesture starts fresh, and lets the up or cancel
            // event reach the child.
            mIsBeingDragged = false;
            mActivePointerId = INVALID_POINTER;
            return false;
        }

        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A down that touches a screen edge is not handled; every other event goes to the
        // detector.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }
        return mDragDetector.onTouchEvent(ev);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        // Only lifting the tracked pointer matters; the other of the first two pointers is then
        // followed.
        if (pointerId == mActivePointerId) {
	        /* This was our active pointer going up. Choose a new
	         * active pointer and adjust accordingly.
	         */
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = MotionEventCompat.getX(ev, newPointerIndex);
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    protected boolean canScroll(View v, boolean checkV, int dx, int dy, int x, int y, int numberPointers) {
        // Only a single ViewPagerPage child can claim a move; with any other child this always
        // returns false, so moves past the slop are always intercepted.
        if (getChildCount() == 1 && getChildAt(0) instanceof ViewPagerPage) {
            ViewPagerPage vp = (ViewPagerPage) getChildAt(0);
            // Turns the touch point into child coordinates by adding the current scroll offset.
            int xF = x + v.getScrollX();
            int yF = y + v.getScrollY();
            // The larger component picks the axis and is negated into a scroll direction; for
            // example dx=-30 and dy=10 asks the page about a horizontal scroll of 30.
            if (Math.abs(dx) >= Math.abs(dy)) {
                return vp.isAbleToScrollHorizontally(xF, yF, -dx, numberPointers);
            } else {
                return vp.isAbleToScrollVertically(xF, yF, -dy, numberPointers);
            }
        }

        return false;
    }

    @Override
    public boolean isAbleToScrollVertically(float x, float y, float dy, int numberPointers) {
        // Uses only the sign of dy and the current offset; the touch point and the pointer count
        // do not change the result.
        return canScrollVertically(dy);
    }

    @Override
    public boolean isAbleToScrollHorizontally(float x, float y, float dx, int numberPointers) {
        return canScrollHorizontally(dx);
    }

    @Override
    public boolean canViewPagerIntercept(float x, float y) {
        // Always lets an enclosing pager intercept, at any touch point.
        return true;
    }


    public static interface GestureCallback {
        public boolean onSingleTapConfirmed(MotionEvent event);

        public boolean onDoubleTap(MotionEvent event);

        boolean onLongPress();
    }

    /**
     * Given the offsets before and after a scrollTo; returning true makes the child redraw.
     */
    public static interface InvalidateCallback {
        boolean needInvalidate(float oldX, float oldY, float newX, float newY);
    }
}
