/*
 * Layer for API 11 and later. It slides or fades the overlay in and out with property animators
 * and lets the user drag it through a MovableWorker11. Show and hide requests travel as SHOW_ANIM
 * and HIDE_ANIM messages through mAnimationHandler, whose callback builds the animator for the
 * overlay's showfx or hidefx and starts it. The show listener starts child autoplay, logs the show
 * and, with hide value 2, queues the hide straight away; the hide listener resets children and
 * moves the layer back off screen. mFrom, the off-screen start offset, is computed at the first
 * pre-draw and read by prepareInitalState, and free-space taps alternate between hiding and
 * replaying the show.
 */
package com.galdaro.visor.views.pageitems.layer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.galdaro.visor.metric.xml.eventdata.EventDataLayer;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.utils.MovableWorker;
import com.galdaro.visor.views.utils.MovableWorker11;
import com.galdaro.visor.xml.objects.ObjectOverlay;

/**
 * Relies on ObjectAnimator and the alpha, x and translation view properties, all available from
 * API 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ObjectView11 extends ObjectView {

    private static final int SHOW_ANIM = 1;
    private static final int HIDE_ANIM = 2;

    /**
     * Built once by prepareShowAnimation and reused for later shows; only its listener is attached
     * again.
     */
    private ObjectAnimator mShowAnimation;
    /**
     * Rebuilt for every hide, so that a slide starts from the layer's current translation.
     */
    private ObjectAnimator mHideAnimation;
    /**
     * Off-screen translation for the show effect; it stays 0 until the first pre-draw sets it.
     */
    private float mFrom;
    /**
     * Set when a show or hide message is handled, before the animator leaves its start delay;
     * cleared on end, on cancel and on restart.
     */
    protected boolean mIsAnimating;

    private Animator.AnimatorListener mShowAnimationListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator arg0) {

            if (mPageItem != null) {
                // A dissolve reveals the layer through alpha, so visibility is forced only for the
                // sliding effects.
                if (mPageItem.getShowfx() != ObjectOverlay.ShowFxType.DISSOLVE) {
                    setVisibility(VISIBLE);
                }

                mIsAnimating = true;
            }
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {
        }

        @Override
        public void onAnimationEnd(Animator arg0) {
            mIsAnimating = false;
            // Children start only after the layer is fully shown.
            startAutoplayChilds();

            // Shows are logged as automatic, including a show replayed after a free-space tap.
            createLayerEvent(true, mPageItemId, EventDataLayer.EventDataLayerWhat.SHOW);

            // Hide value 2 queues the hide as soon as the layer appears, and the hide animator's
            // hidedelay decides how long it stays. Value 1 waits for a free-space tap.
            if (mPageItem != null && hasHideAnimation() && mPageItem.getHide().intValue() == 2) {
                Message msg = mAnimationHandler.obtainMessage(HIDE_ANIM);
                mAnimationHandler.sendMessage(msg);
            }
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
            mIsAnimating = false;
        }
    };

    private Animator.AnimatorListener mHideAnimationListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator arg0) {
            mIsAnimating = true;
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {
        }

        @Override
        public void onAnimationEnd(Animator arg0) {
            mIsAnimating = false;
            // Makes the next free-space tap restart the show instead of hiding again.
            mHideAnimationDone = true;
            boolean autoplay = true;
            if (mPageItem == null) {
                autoplay = false;
            } else {
                // Only an auto hide (value 2) is logged as automatic, since hide 1 follows a tap;
                // with a null overlay the hide is logged as not automatic.
                autoplay = mPageItem.getHide().intValue() == 2;
                restartChilds();
                // Puts a sliding layer back at its off-screen offset. Alpha is left as the hide
                // set it, so a dissolved layer stays transparent.
                prepareInitalState();
            }

            createLayerEvent(autoplay, mPageItemId, EventDataLayer.EventDataLayerWhat.HIDE);
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
            mIsAnimating = false;
            // A cancelled hide also counts as done, so the next tap restarts the show rather than
            // hiding.
            mHideAnimationDone = true;
        }
    };

    /**
     * Built with the constructing thread's looper, so animators are created and started on that
     * thread in message order.
     */
    private Handler mAnimationHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_ANIM:
                    mIsAnimating = true;
                    prepareShowAnimation();

                    // Sliding effects run fully opaque; a dissolve keeps its alpha so that it can
                    // fade up from 0.
                    if (mPageItem.getShowfx() != ObjectOverlay.ShowFxType.DISSOLVE) {
                        setAlpha(1f);
                    }

                    mShowAnimation.start();
                    break;

                case HIDE_ANIM:
                    mIsAnimating = true;
                    prepareHideAnimation();
                    mHideAnimation.start();
                    break;
            }

            return true;
        }
    });

    private MovableWorker11 mMoveWorker;

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            // Runs at the first pre-draw because width, height, x and y only hold real values
            // after layout. The listener then removes itself, and returning true lets that frame
            // draw.
            mFrom = getInitialPosition();
            prepareInitalState();
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            return true;
        }
    };

    private boolean mHideAnimationDone = false;

    public ObjectView11(Context context, ObjectOverlay obj, ViewPagerPage.ParentInfo parentInfo) {
        super(context, obj, parentInfo);
        mPageItemId = String.valueOf(mPageItem.getId().intValue());
        setInitialAlpha();

        // If the observer is no longer alive the listener is never added, and mFrom stays 0.
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }

        mMoveWorker = new MovableWorker11(mPageItem.getMovable().intValue(), this, Integer.MAX_VALUE, Integer.MAX_VALUE, -Integer.MAX_VALUE, -Integer.MAX_VALUE);
        mMoveWorker.setOnViewMoveLisnter(new MovableWorker.SimpleOnViewMotionListener() {
            @Override
            public void onStopMotion() {

                // A drag that ends is logged as a MOVE event that is not automatic.
                createLayerEvent(false, mPageItemId, EventDataLayer.EventDataLayerWhat.MOVE);
            }

            @Override
            public void onFling(float velocityX, float velocityY) {
                // A fling ends the moving state at once, so the scroll checks stop treating the
                // layer as moving.
                mMoveWorker.setIsMoving(false);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mMoveWorker != null) {
            // The last argument is current zoom divided by previous zoom as a float; zooming from
            // 1 to 2 passes 2.
            mMoveWorker.onSizeChanged(this, mParentInfo.getParentHeight(), mParentInfo.getParentWidth(), mParentInfo.getLeftOffset(),
                    mParentInfo.getTopOffset(), mParentInfo.getCurrentZoom() / mParentInfo.getPrevZoom());
        }
    }

    @Override
    protected void onAutoplay() {
        Message msg = mAnimationHandler.obtainMessage(SHOW_ANIM);
        mAnimationHandler.sendMessage(msg);
    }

    /**
     * Each slide moves the layer just past a parent edge: TO_LEFT with x 40 and width 100 animates
     * translationX to -140, while TO_RIGHT and TO_BOTTOM use the full parent size. Effects without
     * a case fade to alpha 0 in 1 ms after the hide delay.
     */
    private void prepareHideAnimation() {
        switch (mPageItem.getHidefx()) {
            case TO_BOTTOM:
                mHideAnimation = prepareTransitionAnimation(mParentInfo.getParentHeight(), "translationY", mPageItem.getHidedelay(),
                        mPageItem.getHidefxtime());
                break;

            case TO_LEFT:
                mHideAnimation = prepareTransitionAnimation(-(getWidth() + getX()), "translationX", mPageItem.getHidedelay(),
                        mPageItem.getHidefxtime());
                break;

            case TO_RIGHT:
                mHideAnimation = prepareTransitionAnimation(mParentInfo.getParentWidth(), "translationX", mPageItem.getHidedelay(),
                        mPageItem.getHidefxtime());
                break;

            case TO_TOP:
                mHideAnimation = prepareTransitionAnimation(-(getHeight() + getY()), "translationY", mPageItem.getHidedelay(),
                        mPageItem.getHidefxtime());
                break;

            case DISSOLVE:
                mHideAnimation = prepareDissolveAnimation(0f, mPageItem.getHidedelay(), mPageItem.getHidefxtime());
                break;

            default:
                mHideAnimation = prepareDissolveAnimation(0f, mPageItem.getHidedelay(), 1);
                break;
        }

        mHideAnimation.addListener(mHideAnimationListener);
    }

    /**
     * Places the layer just outside the parent: FROM_TOP with y 100 and height 50 gives -150,
     * which puts its bottom edge at 0. Dissolve and any other effect start at 0.
     */
    private float getInitialPosition() {
        float position = 0f;

        switch (mPageItem.getShowfx()) {
            case FROM_BOTTOM:
                position = mParentInfo.getParentHeight();
                break;

            case FROM_TOP:
                position = -(getHeight() + getY());
                break;

            case FROM_LEFT:
                position = -(getWidth() + getX());
                break;

            case FROM_RIGHT:
                position = mParentInfo.getParentWidth();

                break;
        }

        return position;
    }

    private void prepareShowAnimation() {

        // Built only on the first show; a dissolve captures its start alpha from getAlpha at that
        // moment.
        if (mShowAnimation == null) {

            switch (mPageItem.getShowfx()) {
                case FROM_BOTTOM:
                    // A single-value animator starts from the current translation, so each slide
                    // ends at 0 from wherever prepareInitalState put the layer.
                    mShowAnimation = prepareTransitionAnimation(0, "translationY", mPageItem.getShowdelay(), mPageItem.getShowfxtime());
                    break;

                case FROM_LEFT:
                    mShowAnimation = prepareTransitionAnimation(0, "translationX", mPageItem.getShowdelay(), mPageItem.getShowfxtime());
                    break;

                case FROM_RIGHT:
                    mShowAnimation = prepareTransitionAnimation(0, "translationX", mPageItem.getShowdelay(), mPageItem.getShowfxtime());
                    break;

                case FROM_TOP:
                    mShowAnimation = prepareTransitionAnimation(0, "translationY", mPageItem.getShowdelay(), mPageItem.getShowfxtime());
                    break;

                case DISSOLVE:
                    mShowAnimation = prepareDissolveAnimation(1f, mPageItem.getShowdelay(), mPageItem.getShowfxtime());
                    break;

                default:
                    mShowAnimation = prepareDissolveAnimation(1f, mPageItem.getShowdelay(), 1);
                    break;
            }
        }

        // Removing before adding keeps exactly one copy of the listener, whether it survived or
        // was stripped by onRestart.
        mShowAnimation.removeListener(mShowAnimationListener);
        mShowAnimation.addListener(mShowAnimationListener);
    }

    protected void onNetworkDisconnected() {

    }

    protected void onNetworkReEstablished() {

    }

    /**
     * Dissolve starts fully transparent. FROM_LEFT puts the layer at x = mFrom, which is 0 until
     * the first pre-draw. Other effects keep their alpha.
     */
    private void setInitialAlpha() {
        if (mPageItem.getShowfx() == ObjectOverlay.ShowFxType.DISSOLVE) {
            setAlpha(0.0f);

        } else if (mPageItem.getShowfx() == ObjectOverlay.ShowFxType.FROM_LEFT) {
            setX(mFrom);
        }
    }

    @Override
    protected void onRestart() {

        if (mMoveWorker != null) {
            // Resets the drag worker against the current parent size before the animation state is
            // cleared.
            mMoveWorker.reset(mParentInfo.getParentWidth(), mParentInfo.getParentHeight());
        }

        mHideAnimationDone = false;
        mIsAnimating = false;
        // Animators lose their listeners before cancel, so no cancel or end callbacks fire.
        if (mShowAnimation != null) {
            mShowAnimation.removeAllListeners();
        }

        if (mHideAnimation != null) {
            mHideAnimation.removeAllListeners();
        }

        if (mShowAnimation != null) {
            mShowAnimation.cancel();
        }

        if (mHideAnimation != null) {
            mHideAnimation.cancel();
        }

        // Restores the pre-show alpha and offset, so the next show starts where the first one did.
        setInitialAlpha();
        prepareInitalState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued SHOW_ANIM and HIDE_ANIM messages, so no animator starts on a detached view.
        mAnimationHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean onTouch = false;

        // An immobile overlay with no page items declines the touch. A movable one sends the MAS
        // event on the first touch since page leave and then lets the drag worker decide. An
        // immobile one with page items uses default View handling.
        if (mPageItem.isImmobile() && !mPageItem.hasPageItemWithoutView()) {
            onTouch = false;
        } else if (!mPageItem.isImmobile()) {

            if (!mAlreadySent) {
                mAlreadySent = true;
                sendMASStripEvent();
            }

            onTouch = mMoveWorker.moveIt(event);
        } else {
            onTouch = super.onTouchEvent(event);
        }

        return onTouch;
    }

    private ObjectAnimator prepareDissolveAnimation(float to, int delay, int duration) {
        // The start alpha is fixed when the animator is built, unlike the single-value slides.
        ObjectAnimator objAnim = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), to);
        objAnim.setStartDelay(delay);
        objAnim.setDuration(duration);
        return objAnim;
    }

    private boolean isAnimating() {
        // The flag covers the start delay, during which isRunning still reports false; the
        // isRunning checks add animators that are still running after the flag was cleared.
        boolean isAnimating = mIsAnimating;
        if (mShowAnimation != null) {
            isAnimating |= mShowAnimation.isRunning();
        }
        if (mHideAnimation != null) {
            isAnimating |= mHideAnimation.isRunning();
        }
        return isAnimating;
    }

    private void prepareInitalState() {
        if (mPageItem.getShowfx() == ObjectOverlay.ShowFxType.FROM_BOTTOM || mPageItem.getShowfx() == ObjectOverlay.ShowFxType.FROM_TOP) {
            setTranslationY(mFrom);
        } else if (mPageItem.getShowfx() == ObjectOverlay.ShowFxType.FROM_RIGHT || mPageItem.getShowfx() == ObjectOverlay.ShowFxType.FROM_LEFT) {
            setTranslationX(mFrom);
        }
    }

    private ObjectAnimator prepareTransitionAnimation(float to, String propierty, int delay, int duration) {

        // A sliding layer has to be opaque to be seen, whatever alpha an earlier dissolve left.
        setAlpha(1f);

        ObjectAnimator anim = ObjectAnimator.ofFloat(this, propierty, to);
        anim.setStartDelay(delay);
        anim.setDuration(duration);

        return anim;
    }

    @Override
    public void startAutoplay() {
        onAutoplay();
    }

    @Override
    public void touchedFreeSpace() {

        // Taps are ignored while a show or hide is in progress. With hide 1 or 2, a tap hides a
        // shown layer, and after a finished or cancelled hide it restarts and replays the show;
        // other hide values do nothing here.
        if (mPageItem.getHide().intValue() != 0 && !isAnimating()) {
            switch (mPageItem.getHide()) {
                case 1:
                case 2:
                    if (!mHideAnimationDone) {
                        Message msg = mAnimationHandler.obtainMessage(HIDE_ANIM);
                        mAnimationHandler.sendMessage(msg);
                    } else if (mHideAnimationDone) {
                        restart();
                        startAutoplay();
                    }

                    break;
            }
        }
    }

    @Override
    public void onTapConfirmed() {
        touchedFreeSpace();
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

    @Override
    public boolean isVisible() {
        // Only exact full opacity counts, so a layer in the middle of a fade cannot take
        // horizontal drags.
        return getAlpha() == 1f;
    }
}
