/*
 * Checks that downloading notification preferences from a local HTTP server keeps the choices
 * already stored and selects options that are new. The server answers a survey list and the detail
 * of survey 7. MASPreferences is given the server's base URL and a key. The resulting model and
 * the stored survey id are then compared with the expected values.
 */
package com.galdaro.mas.android.library.v3.notificationpreference;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.galdaro.visor.resourcesmanager.networktask.model.NotificationGroupsModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the MAS library alone, without the app's start
public class MASPreferencesTest {

	private HttpServer mServer;

	/**
	 * Registers a handler that answers every request under path with status 200 and the body in
	 * UTF-8. It sends the exact byte length before the body and then closes the exchange.
	 */
	private void serve(String path, final String body) {
		mServer.createContext(path, exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	@Test
	public void downloadKeepsEarlierChoicesAndSelectsNewOptions() throws Exception {
		// Port 0 lets the system choose a free port, which is read back later from getAddress().
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/appprefs/Android/secret/7", "{\"categories\":[{\"category\":\"News\",\"options\":[{\"id\":\"1\"},{\"id\":\"2\"}]},"
				+ "{\"category\":\"Editions\",\"options\":[{\"id\":\"3\"}]}]}");
		// Both contexts can coexist because the JDK server routes a request to the context with
		// the longest matching path, so the .../secret/7 request reaches the survey detail.
		serve("/appprefs/Android/secret", "[{\"survey\":\"7\",\"type\":\"notification_pref\",\"published\":true,\"last_modified\":\"17-12-2026 10:00:00 +0000\"}]");
		mServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// the user chose 1 and left out 2 before option 3 existed
		context.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString("pushNotification", "1/").putString("unsetlectedPushNotifications", "2/").commit();

		MASPreferences preferences = MASPreferences.init(context,
				"http://127.0.0.1:" + mServer.getAddress().getPort() + "/appprefs", "secret");
		NotificationGroupsModel model = preferences.downloadNotifications();

		assertEquals(2, model.getCategoriesGrouped().size());
		// Option 3 did not exist when the user chose, so it is added as selected, while option 2
		// stays left out.
		assertEquals(new HashSet<String>(Arrays.asList("1", "3")), model.getNotificationSelected());
		assertEquals(new HashSet<String>(Arrays.asList("2")), model.getNotificationUnSelected());
		assertEquals("7", NotificationPreferencesWrapper.getSurveyPushPush(context));
	}
}
