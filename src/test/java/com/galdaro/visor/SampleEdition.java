package com.galdaro.visor;

import static com.galdaro.visor.TestLooper.idleUntil;
import static org.junit.Assert.assertEquals;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowManager;
import com.galdaro.visor.flowmanager.IFlowManager;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.ObserverValue;

import contentserver.ContentServer;

import java.util.Observable;
import java.util.Observer;

/**
 * The sample edition of the content server stand-in, downloaded through the program's own flow.
 */
public final class SampleEdition {

	/**
	 * Loads the sample kiosk "1" and downloads its edition "1" as the edition card does, until it ends
	 * in success or failure (end[0]) or the time is up; returns its key.
	 */
	public static String download(final ObserverValue.Status[] end, long millis) throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		FlowManager manager = VisorApp.getInstance().manager;
		final Object[] result = new Object[1];
		IFlowManager.AdapterFlowManagerCallback cb = callback(result);
		manager.init(cb);
		idleUntil(10000, () -> result[0] != null);
		assertEquals(Boolean.TRUE, result[0]);
		result[0] = null;
		manager.getPublicationsForTPU("1", cb);
		idleUntil(10000, () -> result[0] != null);
		assertEquals(Boolean.TRUE, result[0]);

		manager.setIdDummySelected("1");
		final String key = VisorApp.getContext().getUniqueKeyOfCurrentDummy();
		ProgressiveDownload.getInstance().addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				ObserverValue value = (ObserverValue) arg;
				if (key.equals(value.getId()) && (value.getStatus() == ObserverValue.Status.FINISHED_SUCCESS
						|| value.getStatus() == ObserverValue.Status.FINISHED_FAILED)) {
					end[0] = value.getStatus();
				}
			}
		});
		manager.getIssueItemsForDummy("1", false, cb);
		idleUntil(millis, () -> end[0] != null);
		return key;
	}

	/** A flow callback that puts Boolean.TRUE, or the error, in result[0]. */
	public static IFlowManager.AdapterFlowManagerCallback callback(final Object[] result) {
		return new IFlowManager.AdapterFlowManagerCallback() {
			@Override
			public void onError(Throwable exception) {
				result[0] = exception;
			}

			@Override
			public void onSuccess() {
				result[0] = Boolean.TRUE;
			}
		};
	}

	private SampleEdition() {
	}
}
