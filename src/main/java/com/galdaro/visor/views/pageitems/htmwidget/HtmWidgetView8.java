/*
 * Renders an Htmwidget as a transparent item with a fullscreen-video icon. Instead of embedding a
 * page, a tap opens WebActivity with the resolved URL. The first tap also sends the widget event,
 * once per view. Every tap that reaches the launch arms and immediately sends a VISITURL event.
 * The autoplay, restart and network callbacks do nothing.
 */
package com.galdaro.visor.views.pageitems.htmwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.ResourceNotFoundException;
import com.galdaro.visor.xml.objects.Htmwidget;

public class HtmWidgetView8 extends HtmWidgetView
{

    /**
     * Guards the one-time widget event; it is never reset for this view.
     */
    private boolean eventAlreadySended = false;

    protected HtmWidgetView8(Context context, Htmwidget pageItem, ViewPagerPage.ParentInfo parentInfo) {
        super(context, pageItem, parentInfo);

        setBackgroundColor(Color.TRANSPARENT);

        // Forces the icon on regardless of the page item's own setting. Position 4 and size 80 by
        // 60 are passed on as they stand.
        mPageItem.setShowIcon(true);
        mPageItem.setIconpos(4);

        initIconPlay(80, 60);
    }

    @Override protected Drawable loadIconOfItem() {
        return ResourceResolver
                .getDrawableByLevel(getContext(), "htmwidget_video_fullscreen.png", ResourceResolver.Level.ISSUE);
    }

    @Override
    protected void onAutoplay() throws ResourceNotFoundException {
        // Do nothing
    }

    @Override
    protected void onRestart() throws ResourceNotFoundException {

    }

    @Override
    protected void onNetworkReEstablished() throws ResourceNotFoundException {

    }

    @Override
    protected void onNetworkDisconnected() throws ResourceNotFoundException {

    }

    @Override public void onTapConfirmed() {
        super.onTapConfirmed();

        if (!eventAlreadySended) {
            eventAlreadySended = true;
            PubCtx pubCtx = VisorApp.getContext().getPubCtx();
            VisorApp.getContext().getIssueCtx();
            VisorMASHelper.sendHtmlWidget(pubCtx, mPageItem);
        }

        String webPath;
        if (mPageItem.isLocal()) {
            String bigResFolder = VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder();
            webPath = bigResFolder + mPageItem.getUrl();

            if (IOUtils.existFile(webPath)) {
                webPath = "file://" + webPath;
            } else {
                // A missing local file stops here, so no activity starts and no visit event is
                // sent, though the widget event may already have gone out.
                return;
            }
        } else {
            webPath = mPageItem.getUrl();
        }

        Intent intent = new Intent(mParentInfo.getActivity(), WebActivity.class);
        // The extras carry the page path and mark the launch as coming from an HTML widget.
        intent.putExtra("uri_web", webPath);
        intent.putExtra("fromHtmwidget", true);
        mParentInfo.getActivity().startActivity(intent);

        // Armed and sent right after startActivity, since there is no page-finished callback in
        // this class.
        canSendVisitURL = true;
        createAndSendVisitURL();
    }

}
