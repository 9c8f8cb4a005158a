/*
 * Picks which HtmWidgetView subclass renders an Htmwidget page item, always building it on the
 * dual pager activity's single instance rather than a passed context. With video, a non-empty
 * script wins. Otherwise the platform version chooses between the inline WebView widget and the
 * widget that opens a separate activity. Without video, the inline widget is used.
 */
package com.galdaro.visor.views.pageitems.htmwidget;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Htmwidget;

public class HtmWidgetCompat
{

    public static HtmWidgetView newInstance(Htmwidget htmwidget, ViewPagerPage.ParentInfo parentInfo, String javascript, boolean hasVideo) {
        if (hasVideo) {
            HtmWidgetView webViewWidget;
            // A null or empty script skips the script-running widget and falls through to the
            // version check.
            if (javascript != null && javascript.length() > 0) {
                webViewWidget = new HtmWidgetViewJSTrick(IPVDualPagerActivity.getInstance(), htmwidget, parentInfo, javascript);
            } else if (VersionUtils.isJellyBeanOrHigher()) {
                webViewWidget = new HtmWidgetView16(IPVDualPagerActivity.getInstance(), htmwidget, parentInfo);
            } else {
                webViewWidget = new HtmWidgetView8(IPVDualPagerActivity.getInstance(), htmwidget, parentInfo);
            }
            return webViewWidget;
        }

        return new HtmWidgetView16(IPVDualPagerActivity.getInstance(), htmwidget, parentInfo);
    }

}
