/*
 * Builds MAS analytics events for downloads, purchases, page elements, links and custom buttons,
 * and hands them to the MASClient singleton. One-shot events go straight to sendEvent. Timed
 * events are started and parked as lazy events under a string key, then sent through
 * MASClientHelper.sendGenericEventIfExists with that key, so every start and its send must build
 * identical keys. getPubParameters fills each publication event with whichever system, kiosk,
 * publication, edition and addon ids the PubCtx holds, and the String[] order arrays list each
 * event's parameter names. The static hotspot group key is state shared between startHotspotGroup
 * and addArtIdToHotspotGroup.
 */
package com.galdaro.visor.mas;

import com.galdaro.mas.android.library.v3.IMASClient;
import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.mas.android.library.v3.MASClientHelper;
import com.galdaro.mas.android.library.v3.model.IMASEvent;
import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.visor.activities.CabeceraActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.xml.objects.Article;
import com.galdaro.visor.xml.objects.Audio;
import com.galdaro.visor.xml.objects.Button;
import com.galdaro.visor.xml.objects.ButtonGrp;
import com.galdaro.visor.xml.objects.Htmwidget;
import com.galdaro.visor.xml.objects.ObjectOverlay;
import com.galdaro.visor.xml.objects.PageLink;
import com.galdaro.visor.xml.objects.Strip;
import com.galdaro.visor.xml.objects.Video;

import java.util.HashMap;

/**
 * Eventos MAS del visor. Los eventos con tiempo se guardan como eventos lazy del cliente MAS y se
 * envían al terminar (o al cerrar la sesión, los que nadie termina).
 */
public class VisorMASHelper {

	/**
	 * Event type identifiers passed as the first argument of MASEvent.newInstance.
	 */
	public static final int EVENT_ID_DOWNLOAD = 4;
	public static final int EVENT_ID_READ_PUBLICATION = 5;
	public static final int EVENT_ID_READ_PAGE = 6;
	public static final int EVENT_ID_READ_ART_LINK = 8;
	public static final int EVENT_ID_READ_PAGE_LINK = 9;
	public static final int EVENT_ID_READ_WEB_LINK = 10;
	public static final int EVENT_ID_READ_HTMLWidget = 11;
	public static final int EVENT_ID_READ_AUDIO = 12;
	public static final int EVENT_ID_READ_VIDEO = 13;
	public static final int EVENT_ID_READ_SLIDESHOW = 14;
	public static final int EVENT_ID_READ_EMBEDDED = 15;
	public static final int EVENT_ID_READ_HOTSPOT = 16;
	public static final int EVENT_ID_READ_LAYER = 17;
	public static final int EVENT_ID_READ_STRIP = 18;
	public static final int EVENT_ID_READ_VISTA360 = 19;
	public static final int EVENT_ID_READ_VISTA_PANORAMICA = 20;
	public static final int EVENT_ID_PURCHASE = 22;
	public static final int EVENT_ID_CATEGORIZE = 23;
	public static final int EVENT_ID_CUSTOM_BUTTON = 24;

	private static final String PURCHASE_TYPE = "purchaseType";
	private static final String URL = "URL";
	private static final String NAME = "name";

	/**
	 * Parameter names in the order each event type is created with. The first five names match the
	 * keys written by getPubParameters, and "timespan" appears in the orders used for timed
	 * events.
	 */
	private static final String[] DOWNLOAD_ORDER = {"tpuIDsys", "tpuID", "pubID", "edcID", "addonID", PURCHASE_TYPE, "timespan"};
	private static final String[] PURCHASE_ORDER = {"tpuIDsys", "tpuID", "pubID", "edcID", "addonID", PURCHASE_TYPE};
	private static final String[] LINK_ORDER = {"tpuIDsys", "tpuID", "pubID", "edcID", "addonID", "pageItemId", "artIDs", URL};
	private static final String[] LINK_TIME_ORDER = {"tpuIDsys", "tpuID", "pubID", "edcID", "addonID", "pageItemId", "artIDs", URL, "timespan"};
	private static final String[] CUSTOM_BUTTON_ORDER = {NAME, URL, "timespan"};

	/**
	 * Prefixes ending in an underscore get the element id appended, so two videos or two strips
	 * are tracked as separate lazy events.
	 */
	private static final String KEY_VIDEO = "VISORVIDEO_";
	private static final String KEY_AUDIO = "VISORAUDIO_";
	private static final String KEY_STRIP = "VISORSTRIP_";
	private static final String KEY_HOTSPOT_GROUP = "VISORHOTSPOTGROUP_";
	private static final String KEY_LAYER = "VISORLAYER_";
	/**
	 * These keys are fixed, so only one art link, web link or custom button event is pending at a
	 * time. Starting another while one is pending resumes the existing event, and the newly built
	 * one, including a new URL, is dropped.
	 */
	private static final String KEY_ART_LINK = "VISORARTLINK";
	private static final String KEY_WEB_LINK = "VISORWEBLINK";
	private static final String KEY_CUSTOM_BUTTON = "VISORCUSTOMBUTTON";
	private static final String KEY_PURCHASE = "VISORPURCHASE";

	/** Grupo de pulsadores que recibe los artículos de los botones pulsados. */
	private static String sHotspotGroupKey;

	// ------------------------------------------------------------------------
	// Descargas y compras
	// ------------------------------------------------------------------------

	public static void startDownloadEvent(String key, PubCtx pubCtx, CabeceraActivity.PURCHASE_TYPE type) {
		IMASEvent event = newEvent(EVENT_ID_DOWNLOAD, DOWNLOAD_ORDER, pubCtx);
		// A null type is stored as a null parameter rather than failing.
		event.addExtraParameter(PURCHASE_TYPE, type != null ? type.name() : null);
		// The caller's key is used as given, so several downloads can be timed at once if their
		// keys differ.
		startLazy(key, event);
	}

	public static boolean existsDownloadEvent(String key) {
		return MASClient.MAS().hasEventLazy(key);
	}

	public static void sendDownloadEvent(String key) {
		MASClientHelper.sendGenericEventIfExists(key);
	}

	public static void startPurchase(PubCtx pubCtx) {
		// Removes any pending purchase event without sending it, so the push below never meets an
		// existing key. A new purchase replaces an unfinished one.
		discardPurchase();
		MASClient.MAS().pushEventLazy(KEY_PURCHASE, newEvent(EVENT_ID_PURCHASE, PURCHASE_ORDER, pubCtx));
	}

	public static void discardPurchase() {
		if (MASClient.MAS().hasEventLazy(KEY_PURCHASE)) {
			MASClient.MAS().popEventLazy(KEY_PURCHASE);
		}
	}

	public static void sendPurchase(CabeceraActivity.PURCHASE_TYPE type) {
		IMASClient client = MASClient.MAS();
		// Does nothing unless startPurchase ran earlier. type must not be null here, because
		// type.name() would throw, unlike startDownloadEvent.
		if (client.hasEventLazy(KEY_PURCHASE)) {
			client.sendEvent(client.popEventLazy(KEY_PURCHASE).addExtraParameter(PURCHASE_TYPE, type.name()));
		}
	}

	// ------------------------------------------------------------------------
	// Elementos de página
	// ------------------------------------------------------------------------

	public static void sendPageLink(PubCtx pubCtx, PageLink pageLink) {
		// Sent at once with LINK_ORDER, which has no "timespan".
		send(newItemEvent(EVENT_ID_READ_PAGE_LINK, LINK_ORDER, pubCtx, pageLink.getId(), pageLink.getArticlesId()));
	}

	public static void sendWebLinkNoTime(PubCtx pubCtx, Integer pageItemId, Article[] articles, String url) {
		send(newItemEvent(EVENT_ID_READ_WEB_LINK, LINK_ORDER, pubCtx, pageItemId, artIds(articles))
				.addExtraParameter(URL, url));
	}

	public static void startVideoEvent(PubCtx pubCtx, Video video) {
		// Keyed by video id, and sendVideoEvent rebuilds the same key from the same Video.
		startLazy(KEY_VIDEO + video.getId(), newItemEvent(EVENT_ID_READ_VIDEO, MASClientHelper.BASIC_ORDER_CAT_TIME, pubCtx, video.getId(), video.getArticlesId()));
	}

	public static void sendVideoEvent(Video video) {
		MASClientHelper.sendGenericEventIfExists(KEY_VIDEO + video.getId());
	}

	public static void startAudioEvent(PubCtx pubCtx, Audio audio) {
		startLazy(KEY_AUDIO + audio.getId(), newItemEvent(EVENT_ID_READ_AUDIO, MASClientHelper.BASIC_ORDER_CAT_TIME, pubCtx, audio.getId(), audio.getArticlesId()));
	}

	public static void sendAudioEvent(Audio audio) {
		MASClientHelper.sendGenericEventIfExists(KEY_AUDIO + audio.getId());
	}

	public static void startStrip(PubCtx pubCtx, IssueCtx issueCtx, Strip strip) {
		startLazy(KEY_STRIP + strip.getId(), newItemEvent(EVENT_ID_READ_STRIP, MASClientHelper.BASIC_ORDER_CAT_TIME, pubCtx, strip.getId(), strip.getArticlesId()));
	}

	public static void stopStrip(Strip strip) {
		MASClientHelper.sendGenericEventIfExists(KEY_STRIP + strip.getId());
	}

	public static void sendHotspot(PubCtx pubCtx, Button button) {
		send(newItemEvent(EVENT_ID_READ_HOTSPOT, MASClientHelper.BASIC_ORDER_CAT, pubCtx, button.getId(), button.getArticlesId()));
	}

	/**
	 * El evento del grupo queda abierto (se envía al cerrar la sesión) y acumula los artículos de
	 * los botones pulsados.
	 */
	public static void startHotspotGroup(PubCtx pubCtx, IssueCtx issueCtx, ButtonGrp group) {
		// The key is stored before the existence check, so later article ids go to the most
		// recently started group. This holds even when that group's event already existed.
		sHotspotGroupKey = KEY_HOTSPOT_GROUP + group.getId();
		if (!MASClient.MAS().hasEventLazy(sHotspotGroupKey)) {
			// An existing group event is left as it is, without the resume that startLazy would
			// apply. The group starts with no article ids.
			startLazy(sHotspotGroupKey, newItemEvent(EVENT_ID_READ_HOTSPOT, MASClientHelper.BASIC_ORDER_CAT_TIME, pubCtx, group.getId(), null));
		}
	}

	public static void addArtIdToHotspotGroup(Button button) {
		// No-op until a group has been started, or once its lazy event no longer exists.
		if (sHotspotGroupKey != null && MASClient.MAS().hasEventLazy(sHotspotGroupKey)) {
			// Appends this button's ids to the group's "artIDs" separated by commas, so the
			// pressed buttons accumulate.
			MASClient.MAS().getEventLazy(sHotspotGroupKey).concatExtraParameter("artIDs", button.getArticlesId(), ",");
		}
	}

	public static void sendHtmlWidget(PubCtx pubCtx, Htmwidget widget) {
		send(newItemEvent(EVENT_ID_READ_HTMLWidget, MASClientHelper.BASIC_ORDER_CAT, pubCtx, widget.getId(), widget.getArticlesId()));
	}

	/**
	 * La capa queda abierta hasta el cierre de la sesión.
	 */
	public static void startLayer(PubCtx pubCtx, IssueCtx issueCtx, ObjectOverlay overlay) {
		startLazy(KEY_LAYER + overlay.getId(), newItemEvent(EVENT_ID_READ_LAYER, MASClientHelper.BASIC_ORDER_CAT_TIME, pubCtx, overlay.getId(), overlay.getArticlesId()));
	}

	public static void sendFullScreenSlideShow() {
		// Takes the publication context from the app's current context, not from a parameter.
		send(newEvent(EVENT_ID_READ_SLIDESHOW, MASClientHelper.BASIC_ORDER_CAT, VisorApp.getContext().getPubCtx()));
	}

	// ------------------------------------------------------------------------
	// Enlaces web y botones personalizados
	// ------------------------------------------------------------------------

	public static void startArtLink(PubCtx pubCtx, int pageItemId, Article[] articles) {
		startLazy(KEY_ART_LINK, newItemEvent(EVENT_ID_READ_ART_LINK, LINK_TIME_ORDER, pubCtx, pageItemId, artIds(articles)));
	}

	public static void startWebLink(PubCtx pubCtx, int pageItemId, Article[] articles, String url) {
		startLazy(KEY_WEB_LINK, newItemEvent(EVENT_ID_READ_WEB_LINK, LINK_TIME_ORDER, pubCtx, pageItemId, artIds(articles))
				.addExtraParameter(URL, url));
	}

	public static void sendArtLink() {
		MASClientHelper.sendGenericEventIfExists(KEY_ART_LINK);
	}

	public static void sendWebLink() {
		MASClientHelper.sendGenericEventIfExists(KEY_WEB_LINK);
	}

	public static void startCustomButton(String name, String url) {
		// Carries no publication parameters, only the button's name and URL.
		startLazy(KEY_CUSTOM_BUTTON, MASEvent.newInstance(EVENT_ID_CUSTOM_BUTTON, true, CUSTOM_BUTTON_ORDER)
				.addExtraParameter(NAME, name).addExtraParameter(URL, url));
	}

	public static void sendCustomButton() {
		MASClientHelper.sendGenericEventIfExists(KEY_CUSTOM_BUTTON);
	}

	public static void sendCustomButton(String name, String url) {
		// Same event as startCustomButton but sent at once, without lazy timing.
		send(MASEvent.newInstance(EVENT_ID_CUSTOM_BUTTON, true, CUSTOM_BUTTON_ORDER)
				.addExtraParameter(NAME, name).addExtraParameter(URL, url));
	}

	// ------------------------------------------------------------------------

	private static void send(IMASEvent event) {
		MASClient.MAS().sendEvent(event);
	}

	/**
	 * Empieza a contar el tiempo del evento; si ya hay uno con la clave, lo reanuda.
	 */
	private static void startLazy(String key, IMASEvent event) {
		IMASClient client = MASClient.MAS();
		// Reusing a key continues the existing event: resume is called on it and the event passed
		// in is discarded.
		if (client.hasEventLazy(key)) {
			client.getEventLazy(key).resume();
		} else {
			// start() is called before parking, so timing begins at this call.
			client.pushEventLazy(key, event.start());
		}
	}

	/**
	 * pageItemId is an Object so Integer and int ids both fit. artIds may be null, as artIds(null)
	 * and the hotspot group pass.
	 */
	private static IMASEvent newItemEvent(int eventId, String[] order, PubCtx pubCtx, Object pageItemId, int[] artIds) {
		return newEvent(eventId, order, pubCtx)
				.addExtraParameter("pageItemId", pageItemId)
				.concatExtraParameter("artIDs", artIds, ",");
	}

	private static IMASEvent newEvent(int eventId, String[] order, PubCtx pubCtx) {
		// Creates the event with its order array, then adds the publication ids as extra
		// parameters.
		return MASEvent.newInstance(eventId, true, order).addExtraParameters(getPubParameters(pubCtx));
	}

	private static HashMap<String, Object> getPubParameters(PubCtx pubCtx) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A null context gives an empty map, and each part is optional on its own. For example, a
		// context with kiosk and publication but no edition or addon yields only tpuIDsys, tpuID
		// and pubID.
		if (pubCtx != null) {
			if (pubCtx.getTpu() != null) {
				params.put("tpuIDsys", pubCtx.getTpu().getIdSys());
				params.put("tpuID", pubCtx.getTpu().getId());
			}
			if (pubCtx.getPub() != null) {
				params.put("pubID", pubCtx.getPub().getId());
			}
			if (pubCtx.getEdc() != null) {
				params.put("edcID", pubCtx.getEdc().getId());
			}
			if (pubCtx.getAddon() != null) {
				params.put("addonID", pubCtx.getAddon().getId());
			}
		}
		return params;
	}

	private static int[] artIds(Article[] articles) {
		// null stays null; an empty array gives an empty int[].
		if (articles == null) {
			return null;
		}
		int[] ids = new int[articles.length];
		for (int i = 0; i < articles.length; i++) {
			// Keeps the article order. For example, articles with ids 3 and 7 become {3, 7}.
			ids[i] = articles[i].getArtId();
		}
		return ids;
	}
}
