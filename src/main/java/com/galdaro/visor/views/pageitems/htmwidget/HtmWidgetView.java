/*
 * Shared base for the HTML widget page items. It builds the metric payload once per view from the
 * page item and sends a VISITURL event when a subclass has armed it. Subclasses set
 * canSendVisitURL to true before or as they load, then call createAndSendVisitURL, so each arming
 * yields at most one event. A tap while offline on a non-local item only shows a notice. The
 * scroll checks claim any gesture inside the view's bounds.
 */
package com.galdaro.visor.views.pageitems.htmwidget;

import android.content.Context;
import android.widget.Toast;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataHtmwidget;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Htmwidget;

public abstract class HtmWidgetView extends PageItemView<Htmwidget>
{
    protected EventDataHtmwidget mEventData;

    /**
     * Armed by subclasses when a load starts. Cleared once the event goes out, so repeated
     * page-finished callbacks send nothing more until it is armed again.
     */
    protected boolean canSendVisitURL;

    protected HtmWidgetView(Context context, Htmwidget pageItem, ViewPagerPage.ParentInfo parentInfo) {
        super(context, pageItem, parentInfo);

        // The id becomes its decimal string, and autoplay is stored as true only when the item's
        // value equals 1.
        mEventData = new EventDataHtmwidget(String.valueOf(mPageItem.getId().intValue()), mPageItem.getUrl(),
                mPageItem.getAutoplay().intValue() == 1, mPageItem.getLocal());
    }

    @Override
    protected void onPageLeave() {

    }

    @Override public void onTapConfirmed() {
        // Only a notice is shown here; subclasses still run their own tap handling after calling
        // super.
        if (!NetworkUtils.isConnected() && !mPageItem.isLocal()) {
            Toast.makeText(getContext(), ResourceResolver.getTextByLevel("text_disconnected_info"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a VISITURL metric event if one is pending, then clears the pending flag.
     */
    protected void createAndSendVisitURL() {
        if (canSendVisitURL) {
            MetricEvent metricEvent = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITURL);

            metricEvent.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());

            try {
                // The event gets a clone of the issue context rather than the instance the current
                // context returns.
                IssueCtx issueCtxClone = (IssueCtx) VisorApp.getInstance().manager.getCurrentContext().getIssueCtx().clone();

                metricEvent.setEventData(mEventData);
                metricEvent.setIssueCtx(issueCtxClone);
                metricEvent.send();
            } catch (CloneNotSupportedException e) {
                LogUtils.wtf("Htmwidget", e);
            }

            // Cleared even when cloning fails, so a failed send is not retried on the next page
            // finish.
            canSendVisitURL = false;
        }
    }

    /**
     * Compared against this view's position in its parent, so x and y are read as parent
     * coordinates; delta and pointer count are ignored.
     */
    @Override public boolean isAbleToScrollVertically(float x, float y, float deltaY, int pointerCount) {
        return x >= getLeft() && x < getRight() && (y >= getTop() && y < getBottom());
    }

    @Override public boolean isAbleToScrollHorizontally(float x, float y, float deltaX, int pointerCount) {
        return x >= getLeft() && x < getRight() && (y >= getTop() && y < getBottom());
    }

}
