package com.galdaro.visor.metric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBClasses;
import com.galdaro.visor.database.DBContentProvider;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.MetricEvent.EventType;
import com.galdaro.visor.metric.xml.eventdata.EventData;
import com.galdaro.visor.metric.xml.eventdata.EventDataAppLaunch;
import com.galdaro.visor.metric.xml.eventdata.EventDataHtmwidget;
import com.galdaro.visor.metric.xml.eventdata.EventDataID;
import com.galdaro.visor.metric.xml.eventdata.EventDataLayer;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.metric.xml.eventdata.EventDataSlide;
import com.galdaro.visor.metric.xml.eventdata.EventDataView360;
import com.galdaro.visor.metric.xml.eventdata.EventDataWebLink;
import com.galdaro.visor.metric.xml.eventdata.EventDataWhat;
import com.galdaro.visor.resourcesmanager.ResourcesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Metric events: stored through the content provider, read back, and taken by the sender thread
 * that VisorApp starts (it waits for the global payload and then turns each row into the page of
 * metric.xsl).
 */
@RunWith(RobolectricTestRunner.class)
public class MetricPipelineTest {

	@Before
	public void setUp() {
		// Robolectric does not create the manifest's provider
		Robolectric.setupContentProvider(DBContentProvider.class, VisorApp.getInstance().getPackageName());
	}

	@Test
	public void launchAndSplashEventsAreStoredWithTheConfiguredContexts() throws Exception {
		// the program's start: the splash sends the lazy launch event of VisorApp.onCreate and its visit
		ContentServer.start(ContentServer.DEFAULT_PORT);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (long end = System.currentTimeMillis() + 15000; !splash.isFinishing() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		List<EventFromDB> rows = new ArrayList<EventFromDB>();
		// the sender thread may have taken them already
		for (int state : new int[] { DBWrapper.DELIVERED_STATE, DBWrapper.NOT_DELIVERED_STATE }) {
			List<EventFromDB> some = DBWrapper.selectEvent(state);
			if (some != null) {
				rows.addAll(some);
			}
		}
		Map<EventType, EventFromDB> byType = new EnumMap<EventType, EventFromDB>(EventType.class);
		for (EventFromDB row : rows) {
			byType.put(row.getMetricEvent().getType(), row);
		}
		// VisorApp's app-activate event comes with them
		assertEquals(EnumSet.of(EventType.APPACTIVATE, EventType.APPLAUNCH, EventType.VISITSPLASH), byType.keySet());
		String xml = byType.get(EventType.APPLAUNCH).getXML();
		assertTrue(xml, xml.contains("<metricevent type=\"applaunch\">"));
		assertTrue(xml, xml.contains("<crashed-last-time>1</crashed-last-time>"));
		// the sample IPVconfig.plist asks for the three contexts
		assertTrue(xml, xml.contains("<bid>" + VisorApp.getInstance().getPackageName() + "</bid>"));
		assertTrue(xml, xml.contains("<devicectx>"));
		assertTrue(xml, xml.contains("<key>platform</key><string>Android</string>"));
		// each event is a copy of the default event, which found a bluetooth adapter
		assertTrue(xml, xml.contains("<key>bluetooth</key><true/>"));
	}

	@Test
	public void everyEventTypeKeepsItsEventDataThroughTheDatabase() {
		Map<EventType, EventData> data = new EnumMap<EventType, EventData>(EventType.class);
		data.put(EventType.APPLAUNCH, new EventDataAppLaunch(false));
		data.put(EventType.ISSUEDOWNLOAD, new EventDataWhat("download"));
		data.put(EventType.ISSUEDOWNLOADEND, new EventDataWhat("end"));
		data.put(EventType.VISITKIOSKEND, new EventDataWhat("mosaic"));
		data.put(EventType.KIOSKINTERACTION, new EventDataWhat("single"));
		data.put(EventType.VISITURL, new EventDataWebLink("4", "http://a/?b=1&c=2"));
		data.put(EventType.SLIDESHOW, new EventDataSlide("5", "2", "7", true));
		data.put(EventType.PAGELINK, new EventDataID("6"));
		data.put(EventType.ARTLINK, new EventDataID("7"));
		data.put(EventType.HOTSPOT, new EventDataID("8"));
		data.put(EventType.STRIP, new EventDataID("9"));
		data.put(EventType.AUDIOPLAY, new EventDataPlay("10", "a.mp3", false));
		data.put(EventType.VIDEOPLAY, new EventDataPlay("11", "v.mp4", true));
		data.put(EventType.LAYER, new EventDataLayer("12", EventDataLayer.EventDataLayerWhat.HIDE, true));
		data.put(EventType.VIEW360, new EventDataView360("13", true));
		for (EventType type : EventType.values()) {
			assertTrue(DBWrapper.insertEvent(new MetricEvent(type).setEventData(data.get(type)), DBWrapper.NOT_DELIVERED_STATE));
		}
		// a widget page visit is a VISITURL too
		assertTrue(DBWrapper.insertEvent(new MetricEvent(EventType.VISITURL)
				.setEventData(new EventDataHtmwidget("14", "w.html", true, false)), DBWrapper.NOT_DELIVERED_STATE));

		List<EventFromDB> rows = DBWrapper.selectEvent(DBWrapper.NOT_DELIVERED_STATE);
		assertEquals(EventType.values().length + 1, rows.size());
		for (EventFromDB row : rows) {
			MetricEvent stored = row.getMetricEvent();
			EventData sent = row.getXML().contains("<htmwidget ")
					? new EventDataHtmwidget("14", "w.html", true, false) : data.get(stored.getType());
			assertEquals(stored.getType().name(), String.valueOf(sent), String.valueOf(stored.getEventData()));
		}
	}

	@Test
	public void eventsOverMaxEventsInQueueAreDropped() {
		MetricManager manager = MetricManager.getInstance();
		for (int i = 0; i <= manager.maxEventsInQueue; i++) {
			manager.newEvent(EventType.KIOSKINTERACTION).send();
		}
		assertEquals(manager.maxEventsInQueue, DBWrapper.getEventsCount());
	}

	@Test
	public void senderDropsEventsPastEventTTL() throws Exception {
		ContentValues old = new ContentValues();
		old.put("json", new MetricEvent(EventType.VISITSPLASH).toJSON().toString());
		// 7 days (eventTTL of the sample config) and one minute ago
		old.put("insert_date", System.currentTimeMillis() - (7 * 24 * 60 + 1) * 60 * 1000L);
		old.put("delivered", DBWrapper.NOT_DELIVERED_STATE);
		VisorApp.getInstance().getContentResolver().insert(DBClasses.EventEntry.CONTENT_URI, old);
		assertEquals(1, DBWrapper.getEventsCount());

		File page = startSender();
		for (int i = 0; i < 100 && DBWrapper.getEventsCount() > 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(0, DBWrapper.getEventsCount());
		assertFalse(page.exists());
	}

	@Test
	public void senderTurnsAStoredEventIntoThePageOfMetricXsl() throws Exception {
		MetricManager.getInstance().newEvent(EventType.PAGELINK).setEventData(new EventDataID("3")).send();

		File page = startSender();
		String html = "";
		for (int i = 0; i < 100 && !html.endsWith("</html>"); i++) {
			Thread.sleep(50);
			html = page.exists() ? new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).trim() : "";
		}
		// the page carries the event XML, posts it to the metric service and ends on #OK or #KO
		assertTrue(html, html.contains("<metricevent type=\"pagelink\">"));
		assertTrue(html, html.contains("<eventdata><id>3</id></eventdata>"));
		assertTrue(html, html.contains("/metric'"));
		assertTrue(html, html.contains("'#OK' : '#KO'"));
		assertNull(DBWrapper.selectEvent(DBWrapper.NOT_DELIVERED_STATE));
	}

	/**
	 * Puts metric.xsl of the sample global payload where the payload download leaves it and lets
	 * the sender thread go on as after that download. Returns the page the sender writes.
	 */
	private static File startSender() throws Exception {
		String appDir = ResourcesManager.getInstance().getApplicationDirectory();
		File xsl = new File(appDir, "recursos/metric.xsl");
		xsl.getParentFile().mkdirs();
		Files.copy(new File("stubs/contentserver/data/globalpayload_appandroid/metric.xsl").toPath(), xsl.toPath());
		VisorApp.getManager().updateGlobalPayLoadDownload();
		return new File(appDir, "metric.html");
	}
}
