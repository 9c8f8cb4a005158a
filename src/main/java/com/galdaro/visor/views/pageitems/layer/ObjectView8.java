/*
 * Layer for API levels below 11, with no animation or dragging. A free-space tap switches it
 * between GONE and VISIBLE, and its hit bounds come from the view's layout edges. Child autoplay
 * depends on two flags: it starts only once the background bitmap is set and startAutoplay has run
 * since the last restart, in whichever order these happen.
 */
package com.galdaro.visor.views.pageitems.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.ObjectOverlay;

public class ObjectView8 extends ObjectView {

    private boolean mIsVisible = true;
    private boolean mBackgroundLoaded = false;
    /**
     * Starts true so that children wait for the first startAutoplay.
     */
    private boolean mRestarted = true;

    protected ObjectView8(Context context, ObjectOverlay obj, ViewPagerPage.ParentInfo parentInfo) {
        super(context, obj, parentInfo);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isOnTouch = false;
        boolean hasPageItems = mPageItem.hasPageItemWithoutView();
        // Touches are consumed only when the overlay has page items; the first such touch since
        // page leave also sends the MAS event.
        if (!hasPageItems) {
            isOnTouch = false;
        } else {

            if (!mAlreadySent) {
                mAlreadySent = true;
                sendMASStripEvent();
            }

            isOnTouch = super.onTouchEvent(event);
        }
        return isOnTouch;
    }

    @Override
    public void touchedFreeSpace() {
        if (mIsVisible) {
            this.setVisibility(View.GONE);
            // Hiding resets the children, and showing again replays their autoplay.
            restartChilds();
        } else {
            this.setVisibility(View.VISIBLE);
            startAutoplayChilds();
        }
        mIsVisible = !mIsVisible;
    }

    @Override
    protected void onLoadBackgroundEnd(final Bitmap loadedImage) {
        super.onLoadBackgroundEnd(loadedImage);
        mBackgroundLoaded = true;
        startChildAutoplay();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mRestarted = true;
    }

    @Override
    public void startAutoplay() {
        super.startAutoplay();

        mRestarted = false;
        startChildAutoplay();
    }

    private void startChildAutoplay() {
        // If startAutoplay runs before the bitmap arrives, it only clears mRestarted; the later
        // load completion then starts the children.
        if (mBackgroundLoaded && !mRestarted) {
            startAutoplayChilds();
        }
    }

    @Override
    public boolean isMoving() {
        return false;
    }

    @Override
    public float compatGetLeft() {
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

    @Override
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }
}
