/*
 * Holds a link page item and acts on a tap. When the device is online, a mailto href opens an
 * email composer built by newEmailIntent. Any other href records a visit-URL metric event and
 * opens WebActivity, either on the href itself or on a path under the local kiosk files. In both
 * online cases VisorMASHelper is told of the link. Offline, only a toast is shown. The region is
 * kept at least 48 by 48, and showIcon starts true.
 */
package com.galdaro.visor.xml.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.widget.Toast;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataWebLink;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.WebLinkView;

public class WebLink extends PageItem {

	private static final long serialVersionUID = -3319059924324159900L;

	private Integer id;

	private String href;

	private Boolean local;

	public WebLink() {
		setShowIcon(true);
	}

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public String getIconName() {
		return "weblink_icon.png";
	}

	@Override
	public void setRegion(Integer x, Integer y, Integer width, Integer height) {
		// Each dimension below 48 becomes 48: a 20 by 60 region becomes 48 by 60.
		super.setRegion(x, y, width < 48 ? 48 : width, height < 48 ? 48 : height);
	}

	/**
	 * @return the href
	 */
	public String getHref() {
		return href;
	}

	/**
	 * @param href
	 *            the href to set
	 */
	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * @return the local
	 */
	public Boolean getLocal() {
		return local;
	}

	/**
	 * @param local
	 *            the local to set
	 */
	public void setLocal(Boolean local) {
		this.local = local;
	}

	@Override
	public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parentInfo) {
		return new WebLinkView(context, this, parentInfo);
	}

	/**
	 * Key under which the visit-URL event is registered as a lazy event in MetricManager.
	 */
	public static final String WEBLINK_VISITURL = "weblink_visiturl";

	public boolean isMailTo() {
		// True when href uses the mailto scheme, which selects the email branch in onSingleTap.
		return MailTo.isMailTo(href);
	}

	@Override
	public void onSingleTap(ViewPagerPage pagerPage) {
		if (NetworkUtils.isConnected()) {
			if (isMailTo()) {
				// The email intent is built and started from the IPVDualPagerActivity instance,
				// not from the tapped page's activity.
				MailTo mt = MailTo.parse(getHref());
				Intent i = newEmailIntent(IPVDualPagerActivity.getInstance(), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
				IPVDualPagerActivity.getInstance().startActivity(i);
			} else {
				// The metric event is recorded before the web screen is launched.
				createWebLinkEvent();
				startFitScreen(pagerPage);
			}
			// Runs for both the email and the web branch, with the current publication context,
			// id, articles and href.
			VisorMASHelper.sendWebLinkNoTime(VisorApp.getContext().getPubCtx(), getId(), getArticles(), getHref());
		} else
			Toast.makeText(pagerPage.getContext(), ResourceResolver.getTextByLevel("text_disconnected_info"), Toast.LENGTH_LONG).show();
	}

	private void createWebLinkEvent() {
		MetricEvent eventVisitUrl = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITURL);
		eventVisitUrl.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());

		try {
			// The current issue context is cloned so the stored event carries its own copy.
			// getId().intValue() below requires id to be set.
			IssueCtx issuectx = (IssueCtx) VisorApp.getInstance().manager.getCurrentContext().getIssueCtx().clone();
			EventDataWebLink eventData = new EventDataWebLink(String.valueOf(getId().intValue()), getHref());

			eventVisitUrl.setEventData(eventData);

			eventVisitUrl.setIssueCtx(issuectx);
			MetricManager.getInstance().addLazyEvent(WEBLINK_VISITURL, eventVisitUrl);

		} catch (CloneNotSupportedException e) {
			// If cloning fails, the event is created but never given data or registered.
			LogUtils.wtf("Htmwidget", e);
		}
	}

	private void startFitScreen(ViewPagerPage parent) {

		Activity mParentActivity = parent.getParentActivity();
		// Actividad a lanzar
		Intent myWebActivity;
		// Ruta web a mostrar
		String uriWeb;

		// getLocal is unboxed, so local must be non-null on this path. A local address is a plain
		// concatenation of kiosk path, payload path and href with no separators added: "/q/" +
		// "issue1/" + "web/a.html" gives "/q/issue1/web/a.html".
		if (getLocal()) {
			uriWeb = ResourcesManager.getInstance().getQuioscosLocalPath() + VisorApp.getInstance().manager.getCurrentContext().getTpupayloadPath() + getHref();
		} else {
			uriWeb = getHref();
		}
		// The extras carry the address, two flags that are always true from here, the linked
		// articles and the id as text; String.valueOf turns a null id into "null".
		myWebActivity = new Intent(mParentActivity, WebActivity.class);
		myWebActivity.putExtra("uri_web", uriWeb);
		myWebActivity.putExtra("fromwebLink", true);
		myWebActivity.putExtra("autoscale", true);

		myWebActivity.putExtra("artlink", getArticles());
		myWebActivity.putExtra("pageItemId", String.valueOf(getId()));

		mParentActivity.startActivity(myWebActivity);
	}

	public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// A null cc leaves EXTRA_CC null rather than an array holding one null entry; address is
		// wrapped in an array even when null.
		intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
		// The message/rfc822 type limits the targets to apps that handle email.
		intent.setType("message/rfc822");
		return intent;
	}

	@Override
	public String toString() {
		return "WebLink [id=" + id + ", href=" + href + ", local=" + local + ", region=" + region + ", showIcon=" + showIcon + ", autoplay=" + autoplay + ", startafter=" + startafter + ", iconpos=" + iconpos + "]";
	}

}
