/*
 * Shows the downloaded current issue in a ReaderJournal view and records reading metrics. onCreate
 * restores the flow context after recreation, takes the PDF security type from the intent,
 * replaces the shared tile factory and parses the issue XML, finishing at once if parsing fails.
 * It then binds the media service and opens the issue and page-visit metric events. The activity,
 * tile factory and media service are kept in static fields for other code to reach. onDestroy
 * unbinds the service and, only while this activity is still the registered instance, sends the
 * pending metric events and releases the shared statics.
 */
package com.galdaro.visor.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataWhat;
import com.galdaro.visor.pdfrender.TileFactory;
import com.galdaro.visor.security.PDFSecurityFactory;
import com.galdaro.visor.services.PlayMediaService;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.views.ReaderJournal;
import com.galdaro.visor.views.VideoEnabledWebChromeClient;
import com.galdaro.visor.views.pdfview.IPVPDFZoomableView;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Page;
import com.galdaro.visor.xml.parser.issue.IssueParserSax2;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;

/**
 * Lector de la edición actual del FlowContext (su XML ya descargado): páginas PDF en un pager
 * horizontal de pagers verticales (ReaderJournal). El extra int "pdf_security_version" dice con
 * qué PDFSecurity se abren los PDF.
 */
public class IPVDualPagerActivity extends MetricFragmentActivity {

	private static final String LOG_TAG = "IPVDualPagerActivity";
	public static final String EXTRA_PDF_SECURITY_VERSION = "pdf_security_version";
	private static final String VISIT_PAGE_EVENT = MetricEvent.EventType.VISITPAGE.getLiteral();
	private static final String VISIT_ISSUE_END_EVENT = MetricEvent.EventType.VISITISSUEEND.getLiteral();

	/**
	 * Set in onCreate but cleared in onDestroy only by the same object, so an older activity
	 * destroyed after a newer one is created leaves the newer registration in place.
	 */
	private static IPVDualPagerActivity sInstance;
	/**
	 * A new activity destroys the previous factory before building its own, so at most one factory
	 * is kept here at a time.
	 */
	private static TileFactory sTileFactory;
	/**
	 * Assigned by mMediaConnection when the service connects and reset to null on disconnect or in
	 * onDestroy, so callers must check for null.
	 */
	public static PlayMediaService mMediaService;

	public ReaderJournal reader;
	public VideoEnabledWebChromeClient mCurrentWebChromeClient;

	private PDFSecurityFactory.PDFSecurityType mPDFSecurityType;
	private IssueItems mIssueItems;
	/**
	 * Maps each request code to its callback; a second registration with the same code replaces
	 * the first.
	 */
	private final SparseArray<ActivityResult> mActivityResults = new SparseArray<ActivityResult>();
	/**
	 * Holds the result of bindService, so onDestroy unbinds only a connection that was actually
	 * bound.
	 */
	private boolean mMediaServiceBound;

	public interface ActivityResult {
		void onResult(int requestCode, int resultCode, Intent data);
	}

	public interface IPlaybakControlsCallbacks {
		void close();

		void seekTo(int position);

		void pause();

		void play();
	}

	private final ServiceConnection mMediaConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Sin binder (un entorno sin el servicio) no hay reproducción de medios
			if (service instanceof PlayMediaService.LocalBinder) {
				mMediaService = ((PlayMediaService.LocalBinder) service).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMediaService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flow context must be restored first, because loadIssueItems reads the current issue
		// path from the manager.
		if (savedInstanceState != null) {
			VisorApp.getManager().restoreFlowContext(savedInstanceState);
		}
		sInstance = this;
		// Without the extra, the default is the ordinal of CURRENT_PDF_SECURITY_VERSION, which
		// fromInteger turns back into that type.
		mPDFSecurityType = PDFSecurityFactory.PDFSecurityType.fromInteger(getIntent().getIntExtra(EXTRA_PDF_SECURITY_VERSION,
				PDFSecurityFactory.CURRENT_PDF_SECURITY_VERSION.ordinal()));
		if (sTileFactory != null) {
			sTileFactory.destroy();
		}
		sTileFactory = new TileFactory(IPVPDFZoomableView.TILE_WIDTH, IPVPDFZoomableView.TILE_HEIGHT);

		mIssueItems = loadIssueItems();
		if (mIssueItems == null) {
			finish();
			// Returning here skips the view, the service binding and the metric events, so
			// mMediaServiceBound stays false.
			return;
		}
		reader = new ReaderJournal(this, mIssueItems);
		setContentView(reader);

		mMediaServiceBound = bindService(new Intent(this, PlayMediaService.class), mMediaConnection, Context.BIND_AUTO_CREATE);

		MetricEvent issueStart = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITISSUESTART);
		issueStart.setPubCtx(VisorApp.getContext().getPubCtx());
		issueStart.send();
		// The end event is created now and stored under its literal; onDestroy reads it back,
		// stamps the end time and sends it, so its time context covers the whole visit.
		MetricEvent issueEnd = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITISSUEEND);
		issueEnd.setPubCtx(VisorApp.getContext().getPubCtx());
		MetricManager.getInstance().addLazyEvent(VISIT_ISSUE_END_EVENT, issueEnd);
		initEventVisitPage("normal");
	}

	/**
	 * Lee el XML de la edición actual; null si no se puede.
	 */
	private IssueItems loadIssueItems() {
		String issuePath = VisorApp.getManager().getCurrentIssue();
		InputStream is = null;
		try {
			is = new FileInputStream(issuePath);
			// Only the first parsed object is used; an empty result or a failed cast throws and
			// ends in the catch below, returning null.
			return (IssueItems) new IssueParserSax2(is).parse().get(0);
		} catch (Exception e) {
			LogUtils.errorLog(LOG_TAG, "No se pudo leer la edición " + issuePath, e);
			return null;
		} finally {
			// A failure to close the stream is only logged and does not change the returned value.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				LogUtils.wtf(LOG_TAG, e);
			}
		}
	}

	/**
	 * Cada orientación tiene sus páginas (y su modo de paginación): se vuelve a montar el lector.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (reader != null) {
			// Se sigue en la página que se veía, en las posiciones de la nueva orientación
			Page page = reader.getCurrentPage();
			// The view is rebuilt from the issue parsed in onCreate; the XML is not read again.
			reader = new ReaderJournal(this, mIssueItems);
			setContentView(reader);
			if (page != null) {
				reader.goToPage(page.getItemId(), page.getId());
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		VisorApp.getManager().saveFlowContext(outState);
	}

	@Override
	public void onBackPressed() {
		// The web chrome client gets the back press first, and if it handles it the activity stays
		// open.
		if (mCurrentWebChromeClient != null && mCurrentWebChromeClient.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (mMediaServiceBound) {
			// Playback is stopped before unbinding, and only when the service reports it is
			// playing or preparing.
			if (mMediaService != null && mMediaService.isPlayingOrPreparing()) {
				mMediaService.stop();
			}
			unbindService(mMediaConnection);
			mMediaService = null;
		}
		if (sInstance == this) {
			sendEventVisitPage();
			MetricEvent issueEnd = MetricManager.getInstance().getLazyEvent(VISIT_ISSUE_END_EVENT);
			if (issueEnd != null) {
				issueEnd.getTimeCtx().setEnd(new Date());
				issueEnd.send();
			}
			sTileFactory.destroy();
			sTileFactory = null;
			sInstance = null;
		}
		super.onDestroy();
	}

	/**
	 * onActivityResult finds the callback by request code and removes it before calling it, so
	 * each callback runs at most once and unknown codes are ignored.
	 */
	public void startActivityForResult(Intent intent, int requestCode, ActivityResult activityResult) {
		mActivityResults.put(requestCode, activityResult);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResult activityResult = mActivityResults.get(requestCode);
		mActivityResults.remove(requestCode);
		if (activityResult != null) {
			activityResult.onResult(requestCode, resultCode, data);
		}
	}

	public PDFSecurityFactory.PDFSecurityType getPDSecurityType() {
		return mPDFSecurityType;
	}

	public static IPVDualPagerActivity getInstance() {
		return sInstance;
	}

	public static TileFactory getTileFactory() {
		return sTileFactory;
	}

	/**
	 * Abre el evento de visita de la página que se empieza a ver; "what" dice cómo se llegó a ella.
	 */
	public static void initEventVisitPage(String what) {
		// The event is stored under a fixed key; sendEventVisitPage reads it back by that key to
		// close it.
		MetricEvent event = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITPAGE);
		event.setEventData(new EventDataWhat(what));
		event.setPubCtx(VisorApp.getContext().getPubCtx());
		MetricManager.getInstance().addLazyEvent(VISIT_PAGE_EVENT, event);
	}

	/**
	 * Cierra y envía el evento de visita de la página que se deja, si lo hay.
	 */
	public static void sendEventVisitPage() {
		MetricEvent event = MetricManager.getInstance().getLazyEvent(VISIT_PAGE_EVENT);
		if (event != null) {
			event.getTimeCtx().setEnd(new Date());
			// The issue context is attached at send time, so it holds the item and page the
			// FlowContext has when the page is left.
			event.setIssueCtx(VisorApp.getContext().getIssueCtx());
			event.send();
		}
	}
}
