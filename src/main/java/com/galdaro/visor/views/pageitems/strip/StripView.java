/*
 * Base for strip page items that the user drags or that autoplay moves inside a page. It reports
 * strip metrics and MAS start and stop through shared helpers, and it decides touch routing. While
 * the strip moves it keeps touches for itself, and it claims vertical or horizontal scrolls by its
 * disposition or by asking its children. Subclasses supply the movement state and the current
 * bounds used for hit-testing.
 */
package com.galdaro.visor.views.pageitems.strip;

import android.content.Context;
import android.view.MotionEvent;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.metric.xml.eventdata.EventDataID;
import com.galdaro.visor.views.PMTouchHandler;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Strip;

public abstract class StripView extends PageItemView<Strip> {

    protected static final float   PERCENTAGE_ERROR      = 0.8f;

    /**
     * Created on the first send and reused for later sends; only its event data changes between
     * sends.
     */
    private MetricEvent            mStriMetricEvent;

    /**
     * Paired flags that subclasses set so an open or close reaction fires once per transition. A
     * strip starts closed, so no close fires first.
     */
    protected boolean              mAutoPlayDone         = false;
    protected boolean              mRestartDone          = true;

    protected StripView(Context context, Strip item, ViewPagerPage.ParentInfo parentInfo) {
        super(context, item, parentInfo);

    }

    protected void createAndSendStripEvent() {
        if (mStriMetricEvent == null) {
            mStriMetricEvent = MetricManager.getInstance().newEvent(
                    MetricEvent.EventType.STRIP);
            mStriMetricEvent.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());
            mStriMetricEvent.setIssueCtx(VisorApp.getInstance().manager.getCurrentContext().getIssueCtx());
        }

        EventDataID eventData = new EventDataID(mPageItem.getId() + "");
        mStriMetricEvent.setEventData(eventData);
        mStriMetricEvent.send();
    }

    protected void startMASStripEvent() {

        PubCtx pub = VisorApp.getContext().getPubCtx();
        IssueCtx issue = VisorApp.getContext().getIssueCtx();
        VisorMASHelper.startStrip(pub, issue, mPageItem);
    }

    protected void stopMASStripEvent() {
        VisorMASHelper.stopStrip(mPageItem);
    }

    @Override
    protected void onDetachedFromWindow() {
        // MAS strip tracking is stopped on detach, whatever the strip's state.
        this.stopMASStripEvent();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onTapConfirmed() {
    }

    @Override
    protected void onPageLeave() {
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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the strip is moving, it takes every touch event from its children.
        return isMoving();
    }

    /**
     * Whether the strip is currently in motion; this drives touch interception and scroll claims.
     */
    public abstract boolean isMoving();

    @Override
    public boolean isAbleToScrollVertically(float targetX, float targetY,
            float diffY, int pointerCount) {
        boolean scrollable = false;
        // Applies when the strip is moving or the touch point lies inside its current bounds. A
        // vertical strip claims the scroll at once; otherwise the children are asked in turn, with
        // the point shifted into the strip's own coordinates, stopping at the first that says yes.
        // Each child must be a PMTouchHandler.
        if (isMoving() || (targetY >= compatGetTop() && targetY < compatGetBottom() && targetX >= compatGetLeft() && targetX < compatGetRight())) {
            scrollable = mPageItem.getDisposition() == Strip.DispositionType.VERT;
            for (int i = 0, len = getChildCount(); i < len && !scrollable; i++) {
                PMTouchHandler item = (PMTouchHandler) getChildAt(i);
                scrollable = item.isAbleToScrollVertically(targetX
                        - compatGetLeft(), targetY - compatGetTop(), diffY,
                        pointerCount);
            }
        }
        return scrollable;
    }

    @Override
    public boolean isAbleToScrollHorizontally(float targetX, float targetY,
            float diffX, int pointerCount) {
        boolean scrollable = false;
        // Same test as the vertical case; the scroll is claimed by a horizontal strip or by a
        // child.
        if (isMoving() || (targetY >= compatGetTop() && targetY < compatGetBottom() && targetX >= compatGetLeft() && targetX < compatGetRight())) {
            scrollable = mPageItem.getDisposition() == Strip.DispositionType.HORZ;
            for (int i = 0, len = getChildCount(); i < len && !scrollable; i++) {
                PMTouchHandler item = (PMTouchHandler) getChildAt(i);
                scrollable = item.isAbleToScrollHorizontally(targetX
                        - compatGetLeft(), targetY - compatGetTop(), diffX,
                        pointerCount);
            }
        }
        return scrollable;
    }

    @Override
    public boolean canViewPagerIntercept(float targetX, float targetY) {
        return true;
    }

    /**
     * Current bounds of the strip, used to hit-test touch events.
     */
    public abstract float compatGetLeft();

    public abstract float compatGetRight();

    public abstract float compatGetTop();

    public abstract float compatGetBottom();

}
