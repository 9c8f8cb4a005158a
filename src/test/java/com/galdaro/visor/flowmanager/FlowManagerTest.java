/*
 * Drives the app's FlowManager against the local ContentServer. init loads the kiosk list and the
 * global config. getPublicationsForTPU then loads one kiosk's publications into the current
 * FlowContext, which builds an edition's issue URL once a dummy is chosen. Each asynchronous step
 * is awaited through a one-slot array filled by the callback, and a Throwable in the slot means
 * failure.
 */
package com.galdaro.visor.flowmanager;

import static com.galdaro.visor.SampleEdition.callback;
import static com.galdaro.visor.TestLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import contentserver.ContentServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowManagerTest {

	/** Waits (10 s at most) for the callback, running the main looper. */
	private static Throwable await(final Object[] result) throws Exception {
		// Runs the main looper until the callback fills the slot, for at most 10000 ms.
		idleUntil(10000, () -> result[0] != null);
		// Any value other than a Throwable counts as success and gives null, so
		// assertNull(await(...)) asserts that no error was reported.
		return result[0] instanceof Throwable ? (Throwable) result[0] : null;
	}

	/**
	 * Linear search of the loaded kiosks by name; gives null if none matches.
	 */
	private static PublicationType kiosk(FlowManager manager, String name) {
		for (PublicationType tpu : manager.getPublicationTypes()) {
			if (name.equals(tpu.getName())) {
				return tpu;
			}
		}
		return null;
	}

	@Test
	public void initLoadsKioskListThenPublicationsOfAKiosk() throws Exception {
		// Started before init so that the kiosk list and the payloads can be fetched from it.
		ContentServer.start(ContentServer.DEFAULT_PORT);
		FlowManager manager = VisorApp.getInstance().manager;

		Object[] result = new Object[1];
		manager.init(callback(result));
		assertNull(await(result));
		// the global payload's IPVconfig.plist is the GLOBAL_PAYLOAD level
		assertEquals("General", AppConfig.getDefaultEdition());
		assertEquals(2, manager.getPublicationTypes().size());

		// Cleared so that await waits for the new callback instead of seeing init's result.
		result[0] = null;
		manager.getPublicationsForTPU(kiosk(manager, "Diario Galdaro").getId(), callback(result));
		assertNull(await(result));
		FlowContext context = manager.getCurrentContext();
		assertEquals("Diario Galdaro", context.getCurrentTPU().getName());
		List<Publication> pubs = manager.getPublicationsForLastTPU();
		assertEquals(2, pubs.size());
		// Loading the kiosk also selects a current publication, here id "20261217", with two
		// dummies.
		assertEquals("20261217", context.getCurrentPublication().getId());
		assertEquals(2, context.getCurrentPublication().getDummiesList().size());
		context.setIdDummy("1");
		// With dummy "1" chosen, the URL resolves to the publication's "general" folder.
		assertEquals("http://127.0.0.1:8765/diario/20261217/general/issue.xml", context.getUrlIssueXml());
	}

	@Test
	public void aKioskWithNoLoadablePublicationReportsAnError() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		FlowManager manager = VisorApp.getInstance().manager;
		Object[] result = new Object[1];
		manager.init(callback(result));
		assertNull(await(result));

		PublicationType diario = kiosk(manager, "Diario Galdaro");
		// the magazine's list: its editions' files are not under the daily's address
		diario.setPubs("../revista/pubs.xml");
		result[0] = null;
		manager.getPublicationsForTPU(diario.getId(), callback(result));
		// Non-null here means that a Throwable reached the callback.
		assertNotNull(await(result));
	}
}
