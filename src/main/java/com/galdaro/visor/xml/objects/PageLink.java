/*
 * Models a page item that, when tapped, moves the reader to another page and records the jump. It
 * stores a link id, a target item id and a target page id, with both targets defaulting to 0.
 * onSingleTap first navigates through the pager activity's reader. It then reports the tap to a
 * helper and through a metric event, and finally closes the current page-visit event and starts a
 * new one tagged "pageLink".
 */
package com.galdaro.visor.xml.objects;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.metric.xml.eventdata.EventDataID;
import com.galdaro.visor.views.ViewPagerPage;

public class PageLink extends PageItem {

	private static final long serialVersionUID = -6946837274698138627L;

	private Integer id;
	private Integer itemid;
	private Integer pageid;

	public PageLink() {
		// Zero defaults give onSingleTap non-null targets when none are set; setItemid still
		// accepts null later, while setPageId ignores it.
		setItemid(0);
		setPageId(0);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getItemid() {
		return itemid;
	}

	public void setItemid(Integer itemid) {
		this.itemid = itemid;
	}

	public Integer getPageid() {
		return pageid;
	}

	public void setPageId(Integer pId) {
		if (pId != null) {
			pageid = pId;
		}
	}

	@Override
	public String getIconName() {
		return "pagelink_icon.png";
	}

	@Override
	public void onSingleTap(ViewPagerPage pagerPage) {
		// Navigation happens before any of the reporting below.
		IPVDualPagerActivity.getInstance().reader.goToPage(getItemid(), getPageid());
		
		PubCtx pubCtx = VisorApp.getContext().getPubCtx();
		IssueCtx issueCtx = VisorApp.getContext().getIssueCtx();
		VisorMASHelper.sendPageLink(pubCtx, this);
		MetricEvent pageLinkEvent = MetricManager.getInstance().newEvent(MetricEvent.EventType.PAGELINK);
		// The event records the id of the page that holds the link, taken from pagerPage, not the
		// target page id.
		pageLinkEvent.setEventData(new EventDataID(String.valueOf(pagerPage.getPage().getId())));
		pageLinkEvent.setPubCtx(pubCtx);
		pageLinkEvent.setIssueCtx(issueCtx);
		pageLinkEvent.send();

		// The pending visit event is sent before the new one is initialised, so the visit that
		// ends here stays separate from the one this link starts.
		IPVDualPagerActivity.sendEventVisitPage();
		IPVDualPagerActivity.initEventVisitPage("pageLink");
	}

	@Override
	public String toString() {
		return "PageLink [" +
				"id=" + id +
				", itemid=" + itemid +
				", region=" + region +
				", showIcon=" + showIcon +
				", autoplay=" + autoplay +
				", startafter=" + startafter +
				", iconpos=" + iconpos +
				"]";
	}

}
