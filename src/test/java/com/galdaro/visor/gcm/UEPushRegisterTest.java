package com.galdaro.visor.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.SharedPreferencesWrapper;

import contentserver.ContentServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * External push registration: the token GCM issues at the start goes to ue_push_url (the sample
 * server's /uepush) with the app id and version; a later start sends it again only after a day.
 */
@RunWith(RobolectricTestRunner.class)
public class UEPushRegisterTest {

	private static List<ContentServer.Request> awaitRequests(int count) throws InterruptedException {
		List<ContentServer.Request> sent = ContentServer.getRequests("/uepush");
		for (long end = System.currentTimeMillis() + 10000; sent.size() < count && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			sent = ContentServer.getRequests("/uepush");
		}
		return sent;
	}

	@Test
	public void theTokenReachesTheServerAndIsSentAgainOnlyAfterADay() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		ContentServer.clearRequests();
		VisorApp app = VisorApp.getInstance();

		// VisorApp.onCreate (MASClient) asked GCM for a registration; the stand-in hands it to the service
		Intent registration = shadowOf(app).getNextStartedService();
		assertNotNull(registration);
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, registration).create().get();
		service.onStartCommand(registration, 0, 1);

		List<ContentServer.Request> sent = awaitRequests(1);
		assertEquals(1, sent.size());
		assertEquals(app.getString(R.string.ue_push_app_id), sent.get(0).params.get("idaplicacion"));
		assertEquals(registration.getStringExtra("registration_id"), sent.get(0).params.get("token"));
		assertEquals("2.8.201702171217", sent.get(0).params.get("VERSION"));
		for (long end = System.currentTimeMillis() + 5000; SharedPreferencesWrapper.getLastUEPushSent() == 0
				&& System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}

		// otro arranque en el mismo día: nada; con el último envío de hace más de un día: otra vez
		app.onCreate();
		SharedPreferencesWrapper.saveLastUEPushSent(System.currentTimeMillis() - 25 * 3600 * 1000L);
		app.onCreate();
		sent = awaitRequests(2);
		Thread.sleep(200);
		assertEquals(2, ContentServer.getRequests("/uepush").size());
		assertEquals(registration.getStringExtra("registration_id"), sent.get(1).params.get("token"));
	}
}
