/*
 * Base for page overlay layers. It builds a layer from its ObjectOverlay, loads the overlay's
 * image file as the view background, and reports layer metric events and MAS strip events.
 * Subclasses supply the geometry getters, visibility and movement state, which the scroll checks
 * use to decide whether this layer or one of its children takes a drag before the page does. When
 * the overlay's hide value is non-zero, the constructor registers with the root parent so taps on
 * free page space reach touchedFreeSpace. mAlreadySent limits the MAS event to once per page visit
 * and is cleared on page leave.
 */
package com.galdaro.visor.views.pageitems.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.metric.xml.eventdata.EventDataLayer;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.PMTouchHandler;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.ObjectOverlay;

public abstract class ObjectView extends PageItemView<ObjectOverlay> {

    /**
     * Set by subclasses on the first handled touch so that sendMASStripEvent runs once;
     * onPageLeave clears it so the next visit reports again.
     */
    protected boolean mAlreadySent;
    /**
     * Layer id as text, attached to every layer metric event; ObjectView11 fills it from the
     * overlay id.
     */
    protected String mPageItemId;

    /**
     * Created by the first createLayerEvent call and reused for every later event of this view.
     */
    private MetricEvent mLayerMetricEvent;

    protected ViewPagerPage.OnTouchedFreeSpaceListener mOnTocuhedFreeSpace = new ViewPagerPage.OnTouchedFreeSpaceListener() {

        @Override
        public void onTouchedFreeSpace() {
            touchedFreeSpace();
        }
    };

    protected ObjectView(Context context, ObjectOverlay obj, ViewPagerPage.ParentInfo parentInfo) {
        super(context, obj, parentInfo);
        // The background load is only requested here; the bitmap is applied later, when the loader
        // reports completion through onLoadBackgroundEnd.
        loadBackground();

        // With hide 0 no listener is registered, so taps on free page space never reach
        // touchedFreeSpace through the root parent.
        if (mPageItem.getHide().intValue() != 0) {
            mParentInfo.getRootParent().addTouchedFreeSpaceListener(mOnTocuhedFreeSpace);
        }
    }

    private void loadBackground() {
        String imgPath = "file://" + VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + mPageItem.getSrc();
        // Only a completed load changes the view; a failed or cancelled load leaves the layer
        // without this background.
        ImageLoaderWrapper.loadImage(imgPath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                onLoadBackgroundEnd(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    public abstract void touchedFreeSpace();

    @Override
    public void onTapConfirmed() {
    }

    @Override
    protected void onPageLeave() {
        mAlreadySent = false;
    }

    @Override
    protected void onAutoplay() {
    }

    @Override
    protected void onRestart() {
    }

    @Override
    protected void onNetworkReEstablished() {
    }

    @Override
    protected void onNetworkDisconnected() {
    }

    public abstract boolean isMoving();

    /**
     * Point and delta are in the parent's coordinates. A layer with movable 0 never takes the
     * drag; otherwise the point must lie in the half-open box [left,right) x [top,bottom), unless
     * the layer is already moving.
     */
    @Override
    public boolean isAbleToScrollVertically(float coordX, float coordY, float dy, int pointerID) {
        boolean isAbleToScroll = false;
        if (mPageItem.getMovable().intValue() != 0) {
            if (isMoving()
                    || (coordY >= compatGetTop() && coordY < compatGetBottom() && coordX >= compatGetLeft() && coordX < compatGetRight())) {
                // Movable is non-zero inside this block, so only value 3 stops the layer taking
                // the scroll itself. With movable 3, for example, isAbleToScroll stays false and
                // the children are asked instead.
                boolean verticalCheck = mPageItem.getMovable().intValue() == 0
                        || mPageItem.getMovable().intValue() == 3;
                isAbleToScroll = !verticalCheck;
                // Stops at the first child that takes the scroll, and every child must be a
                // PMTouchHandler or the cast fails. A parent point (150,80) on a layer at (100,50)
                // reaches the child as (50,30).
                for (int i = 0, count = getChildCount(); i < count && !isAbleToScroll; i++) {
                    PMTouchHandler pmHandler = (PMTouchHandler) getChildAt(i);
                    isAbleToScroll = pmHandler.isAbleToScrollVertically(coordX - compatGetLeft(), coordY - compatGetTop(), dy, pointerID);
                }
            }
        }
        return isAbleToScroll;
    }

    @Override
    public boolean isAbleToScrollHorizontally(float coordX, float coordY, float dx, int pointerID) {
        boolean isAbleToScroll = false;
        // Unlike the vertical check, this one also needs isVisible(), and an immobile overlay
        // never takes the drag.
        if (!mPageItem.isImmobile()) {
            if (isVisible()
                    && (isMoving() || (coordY >= compatGetTop() && coordY < compatGetBottom() && coordX >= compatGetLeft() && coordX < compatGetRight()))) {
                // Any non-zero movable lets the layer itself take horizontal drags; with movable 0
                // only a child can.
                isAbleToScroll = mPageItem.getMovable().intValue() != 0;
                for (int i = 0, count = getChildCount(); i < count && !isAbleToScroll; i++) {
                    PMTouchHandler pmHandler = (PMTouchHandler) getChildAt(i);
                    isAbleToScroll = pmHandler.isAbleToScrollHorizontally(coordX - compatGetLeft(), coordY - compatGetTop(), dx, pointerID);
                }
            }
        }
        return isAbleToScroll;
    }

    public abstract float compatGetLeft();

    public abstract float compatGetRight();

    public abstract float compatGetTop();

    public abstract float compatGetBottom();

    public abstract boolean isVisible();

    /**
     * Called from the image loader's completion callback; subclasses extend it to react once the
     * background is set.
     */
    protected void onLoadBackgroundEnd(final Bitmap loadedImage) {
        ViewCompat.setBackground(ObjectView.this, new
                BitmapDrawable(getResources(), loadedImage));
    }

    protected boolean hasHideAnimation() {
        // Only hide values 1 and 2 count as having a hide animation.
        return mPageItem.getHide().intValue() == 1 || mPageItem.getHide().intValue() == 2;
    }

    /**
     * Each call replaces the reused event's data and sends it again. Publication and issue
     * contexts are read only when the event is first created, so later sends keep those values.
     */
    protected void createLayerEvent(boolean automatic, String pageItemId, EventDataLayer.EventDataLayerWhat what) {

        if (mLayerMetricEvent == null) {
            mLayerMetricEvent = MetricManager.getInstance().newEvent(MetricEvent.EventType.LAYER);
            mLayerMetricEvent.setPubCtx(VisorApp.getContext().getPubCtx());
            mLayerMetricEvent.setIssueCtx(VisorApp.getContext().getIssueCtx());
        }

        EventDataLayer eventData = new EventDataLayer(pageItemId, what, automatic);

        mLayerMetricEvent.setEventData(eventData);

        mLayerMetricEvent.send();
    }

    /**
     * Synchronized on this view; hands the overlay to VisorMASHelper as a started layer, together
     * with the current publication and issue contexts.
     */
    protected synchronized void sendMASStripEvent() {
        PubCtx pubCtx = VisorApp.getContext().getPubCtx();
        IssueCtx issueCtx = VisorApp.getContext().getIssueCtx();

        VisorMASHelper.startLayer(pubCtx, issueCtx, mPageItem);
    }
}
