package com.galdaro.visor.mas;

import static com.galdaro.visor.TestLooper.idleUntil;
import static com.galdaro.visor.TestViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.galdaro.R;
import com.galdaro.visor.TestLooper.Check;
import com.galdaro.mas.android.library.uuid.PM_UUID;
import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.mas.android.library.v3.saver.MASSaver;
import com.galdaro.mas.android.library.v3.ui.activity.MASWebViewActivity;
import com.galdaro.visor.activities.CabeceraActivity;
import com.galdaro.visor.activities.MultiCabeceraActivity;
import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.ContentMenuTilesFragment;
import com.galdaro.visor.gcm.GCMIntentService;
import com.galdaro.visor.settings.NotificationsPushPreference;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.fragments.TileMenu;

import contentserver.ContentServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The MAS client from the program's start: events uploaded to the content server stand-in, a
 * granted location, push notifications through the manifest's GCM service, the notification
 * preferences screen of the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MASJobsTest {

	private VisorApp mApp;

	@Before
	public void setUp() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		ContentServer.clearRequests();
		mApp = VisorApp.getInstance();
		// MASClient is one per process: one made by an earlier test watches that test's application
		List<?> callbacks = ReflectionHelpers.getField(mApp, "mActivityLifecycleCallbacks");
		// The client's appStateController must be among this application's lifecycle callbacks; if
		// not, the singleton is cleared and rebuilt so activity events of this test reach it.
		if (!callbacks.contains(ReflectionHelpers.getField(MASClient.MAS(), "appStateController"))) {
			ReflectionHelpers.setStaticField(MASClient.class, "instance", null);
			mApp.updateMasClient();
		}
	}

	@After
	public void tearDown() {
		// Only destroys the image loader when a test initialised it, so the next test starts
		// without one.
		if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited())
			ImageLoaderWrapper.destroy();
	}

	/** Runs the main looper until the app starts an activity of that class; the intents started until then. */
	private List<Intent> awaitStarted(final Class<?> cls) throws Exception {
		final List<Intent> started = new ArrayList<Intent>();
		// Intents are gathered inside the condition, so the list keeps growing across looper runs
		// until one of the class appears or 15 s pass.
		idleUntil(15000, () -> {
			takeStarted(started);
			return find(started, cls) != null;
		});
		return started;
	}

	/** Adds the intents the app started since the last call, oldest first (Robolectric hands back the newest first). */
	private void takeStarted(List<Intent> started) {
		int from = started.size();
		// Each intent is inserted at the same index, which reverses Robolectric's newest-first
		// order: given C, B, A, the list ends as A, B, C after the earlier entries.
		for (Intent next; (next = shadowOf(mApp).getNextStartedActivity()) != null; ) {
			started.add(from, next);
		}
	}

	/**
	 * Matches on the explicit component's class name; implicit intents such as a browser view have
	 * no component and are skipped.
	 */
	private static Intent find(List<Intent> intents, Class<?> cls) {
		for (Intent intent : intents) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * Decodes the hex, flips bit 1 of every byte and reads UTF-8; for example "63" gives byte
	 * 0x63, XOR 2 is 0x61, "a".
	 */
	private static String unhex(String hex) throws Exception {
		byte[] bytes = Hex.decodeHex(hex.toCharArray());
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= 2;
		}
		return new String(bytes, "UTF-8");
	}

	@Test
	public void startUploadsDeviceActivateAndDeactivateEventsAndAGrantedLocationIsAdded() throws Exception {
		// A kiosk deep link, so the splash hands over to CabeceraActivity, whose intent is then
		// set up as the next screen.
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("visor://kiosk/1"))).setup();
		ActivityController<CabeceraActivity> cabecera = Robolectric.buildActivity(CabeceraActivity.class,
				find(awaitStarted(CabeceraActivity.class), CabeceraActivity.class)).setup();
		final MASSaver queue = new MASSaver(mApp);
		// Two events must be queued while the app is in front before it is sent to the background.
		idleUntil(15000, () -> queue.getEvents(10).size() >= 2);
		// al fondo: la sesión acaba un minuto después y se encola el evento de desactivación
		cabecera.pause().stop();
		// Sixty-two seconds of looper time, just past the one-minute session end, so the delayed
		// deactivation runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		idleUntil(5000, () -> queue.getEvents(10).size() >= 3);

		// the screen asked for the location; the user grants it
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(cabecera.get()).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.4);
		here.setLongitude(-3.7);
		here.setTime(System.currentTimeMillis());
		ShadowLocationManager locations = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
		locations.setLocationEnabled(true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// Replays the grant to the activity with the request code it used, as the system would
		// after the dialog.
		cabecera.get().onRequestPermissionsResult(shadowOf(cabecera.get()).getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

		final Map<Integer, String[]> events = new HashMap<Integer, String[]>();
		// Re-reads every /mas/ post each pass; each body line is one pipe-separated event, and
		// split with -1 keeps empty trailing fields such as a missing position.
		idleUntil(15000, () -> {
			for (ContentServer.Request post : ContentServer.getRequests("/mas/")) {
				for (String line : post.body.trim().split("\n")) {
					String[] f = line.split("\\|", -1);
					// The event id sits in bits 15 to 22 of the mask field: a mask of 98304 is 3
					// shifted left 15, so id 3; a later line with the same id replaces an earlier
					// one.
					events.put((Integer.parseInt(f[1]) >> 15) & 0xff, f);
				}
			}
			return events.keySet().containsAll(Arrays.asList(1, 2, 3));
		});
		assertTrue(events.keySet().toString(), events.keySet().containsAll(Arrays.asList(1, 2, 3)));
		String secret = AppConfig.getInstance().getGCMSecret();
		for (String[] f : events.values()) {
			// systemId, mask, secret, device, position, date, md5, values...
			assertEquals(secret, unhex(f[2]));
			assertEquals(PM_UUID.getID(), unhex(f[3]));
			String position = f[4].isEmpty() ? "" : unhex(f[4]);
			// The checksum is the lowercase hex MD5 of mask, secret, device, decoded position and
			// date concatenated, so each event line must match it exactly.
			assertEquals(new String(Hex.encodeHex(DigestUtils.md5(f[1] + secret + PM_UUID.getID() + position + f[5]))), f[6]);
		}
		// The first value of event 2 is expected to be "0".
		assertEquals("0", events.get(2)[7]);
		// Only event 3, queued after the grant, has to carry the fix, formatted to six decimals.
		assertEquals("40.400000, -3.700000", unhex(events.get(3)[4]));
	}

	@Test
	public void twoQuickFixesGiveTheMASClientOneLocation() throws Exception {
		// the location granted, the app refreshes its MAS client, which asks for one fix
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager locations = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
		locations.setLocationEnabled(true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		mApp.updateMasClient();
		shadowOf(Looper.getMainLooper()).idle();
		Location first = new Location(LocationManager.NETWORK_PROVIDER);
		first.setLatitude(40.4);
		first.setLongitude(-3.7);
		first.setTime(System.currentTimeMillis());
		// Copies the first fix and changes only its latitude, so the two fixes differ in one field
		// and the queued position shows which was kept.
		Location second = new Location(first);
		second.setLatitude(41.4);
		locations.simulateLocation(first);
		locations.simulateLocation(second);
		shadowOf(Looper.getMainLooper()).idle();

		// the app's next activate event carries the first fix
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Event 2 is expected to carry the first of the two fixes, not the later one.
		assertEquals("40.400000, -3.700000", awaitQueued(2).getAsString(MASSaver.COLUMN_POSITION));
	}

	/** The app's event of that id in the MAS client's queue, once there. */
	private ContentValues awaitQueued(int eventId) throws Exception {
		final MASSaver queue = new MASSaver(mApp);
		final ContentValues[] queued = new ContentValues[1];
		idleUntil(10000, () -> {
			for (ContentValues event : queue.getEvents(50)) {
				// The loop does not stop at a match, so when several queued events share the id
				// the last one returned wins.
				if (event.getAsInteger(MASSaver.COLUMN_EVENT_ID) == eventId) {
					queued[0] = event;
				}
			}
			return queued[0] != null;
		});
		assertNotNull(queued[0]);
		return queued[0];
	}

	/** A push reaches the manifest's GCM service; the notification's tap opens the app: the activities started then. */
	private List<Intent> tapPush(String payload) throws Exception {
		// Throws NameNotFoundException unless the manifest declares the GCM service, so the push
		// goes through the declared component.
		mApp.getPackageManager().getServiceInfo(new ComponentName(mApp, GCMIntentService.class), 0);
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hola").putExtra("p", payload);
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(5000, () -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Hola", shadowOf(notification).getContentText().toString());
		// Cleared so a second call in the same test finds its own notification at index 0.
		nm.cancelAll();

		// Sends the notification's PendingIntent as a tap would; the splash it opens is then set
		// up, and the kiosk list must follow.
		notification.contentIntent.send();
		Intent tap = shadowOf(mApp).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, tap).setup();
		return awaitStarted(MultiCabeceraActivity.class);
	}

	/** The last activity started, once it is seen to come after the kiosk list. */
	private static Intent lastAboveTheKioskList(List<Intent> started) {
		int kioskList = started.indexOf(find(started, MultiCabeceraActivity.class));
		// The kiosk list must have been started and something must come after it, which is the
		// intent returned.
		assertTrue(started.toString(), kioskList >= 0 && kioskList < started.size() - 1);
		return started.get(started.size() - 1);
	}

	@Test
	public void fullScreenAndBannerUrlPushesOpenTheWebViewOnTheirUrlAboveTheKioskList() throws Exception {
		// Modes 0 and 1 both end in the web view on the given URL; mode 2 is the browser case
		// below.
		for (int mode = 0; mode <= 1; mode++) {
			String url = ContentServer.getBaseUrl() + "/web/index.html?from=" + mode;
			// The "v" field is itself a JSON string holding open_url and open_url_mode, hence the
			// doubled escaping, and the URL is Uri-encoded inside it.
			Intent last = lastAboveTheKioskList(tapPush("{\"n\":5,\"t\":1,\"v\":\"{\\\"open_url\\\":\\\"" + Uri.encode(url)
					+ "\\\",\\\"open_url_mode\\\":" + mode + "}\"}"));
			assertEquals(MASWebViewActivity.class.getName(), last.getComponent().getClassName());
			assertEquals(url, loadedUrl(last));
		}
	}

	private static String loadedUrl(Intent webViewIntent) {
		MASWebViewActivity web = Robolectric.buildActivity(MASWebViewActivity.class, webViewIntent).setup().get();
		return shadowOf((WebView) web.findViewById(com.galdaro.mas.android.library.R.id.mas_web_view)).getLastLoadedUrl();
	}

	@Test
	public void pushWithParametersOpensTheWebViewOnTheUrlTheServerGives() throws Exception {
		final List<Intent> started = tapPush("{\"n\":8,\"t\":1,\"f\":1}");
		idleUntil(5000, () -> {
			takeStarted(started);
			return find(started, MASWebViewActivity.class) != null;
		});
		// The "f":1 payload makes the app fetch the parameters of notification 8 once from the
		// server, which supplies the URL.
		assertEquals(1, ContentServer.getRequests("/devicerequest/notificationparameters/8").size());
		assertEquals(ContentServer.getBaseUrl() + "/web/index.html", loadedUrl(lastAboveTheKioskList(started)));
	}

	@Test
	public void pushWhoseParametersTheServerLacksIsDropped() throws Exception {
		List<Intent> started = tapPush("{\"n\":9,\"t\":1,\"f\":1}");
		idleUntil(5000, () -> !ContentServer.getRequests("/devicerequest/notificationparameters/9").isEmpty());
		// A condition that never holds, so the looper runs a full second and any late web view
		// start would be collected.
		idleUntil(1000, () -> false);
		takeStarted(started);
		assertNotNull(find(started, MultiCabeceraActivity.class));
		assertEquals(null, find(started, MASWebViewActivity.class));
	}

	@Test
	public void plainPushOnlyOpensTheApp() throws Exception {
		List<Intent> started = tapPush("{\"n\":6,\"t\":0}");
		assertNotNull(find(started, MultiCabeceraActivity.class));
		assertEquals(null, find(started, MASWebViewActivity.class));
	}

	@Test
	public void externalBrowserPushOpensTheBrowserAboveTheKioskList() throws Exception {
		Intent browser = lastAboveTheKioskList(tapPush("{\"n\":7,\"t\":1,\"v\":\"{\\\"open_url\\\":\\\"127.0.0.1:8765/web/index.html\\\",\\\"open_url_mode\\\":2}\"}"));
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://127.0.0.1:8765/web/index.html"), browser.getData());
	}

	/**
	 * The Check takes no argument, so each adapter item is put in item[0] for the lambda to read;
	 * returns the first matching position or fails the test.
	 */
	private static int row(ListView list, Check isIt, Object[] item) throws Exception {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			item[0] = list.getAdapter().getItem(i);
			if (isIt.ok()) {
				return i;
			}
		}
		throw new AssertionError("no such row");
	}

	@Test
	public void settingsOpenThePushPreferencesWhichListTheServersCategoriesAndSaveTheChoice() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		MultiCabeceraActivity activity = Robolectric.buildActivity(MultiCabeceraActivity.class,
				find(awaitStarted(MultiCabeceraActivity.class), MultiCabeceraActivity.class)).setup().get();
		shadowOf(activity).clickMenuItem(R.id.ab_content_menu);
		shadowOf(Looper.getMainLooper()).idle();
		// The tile menu fragment's root view is its ListView, searched for the settings tile.
		ListView tiles = (ListView) activity.getSupportFragmentManager().findFragmentByTag(ContentMenuTilesFragment.TAG).getView();
		final Object[] item = new Object[1];
		int settings = row(tiles, () -> ((TileMenu) item[0]).getType() == TileMenu.TileType.SETTINGS, item);
		tiles.performItemClick(tiles.getAdapter().getView(settings, null, tiles), settings, settings);
		shadowOf(Looper.getMainLooper()).idle();

		ListView rows = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.content_menu_container).getView();
		int push = row(rows, () -> item[0] instanceof NotificationsPushPreference, item);
		rows.performItemClick(rows.getAdapter().getView(push, null, rows), push, push);
		shadowOf(Looper.getMainLooper()).idle();

		final View screen = activity.getSupportFragmentManager().findFragmentByTag("Details").getView();
		final ListView list = (ListView) screen.findViewById(com.galdaro.mas.android.library.R.id.fragment_pushnotifications_list);
		// The adapter is set only once the server's categories have arrived, so the list is read
		// after that.
		idleUntil(10000, () -> list.getAdapter() != null);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), shown);
		}
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Noticias", "Última hora", "Deportes", "Ediciones", "Nueva edición")));

		// all start chosen; the user leaves out "Deportes" and goes back
		int sports = row(list, () -> "2".equals(((com.galdaro.visor.views.adapters.SimpleRenderer<?>) item[0]).getValue()), item);
		list.performItemClick(list.getAdapter().getView(sports, null, list), sports, sports);
		// Leaving the screen is what queues the preference event, id 21, read below.
		activity.getSupportFragmentManager().popBackStackImmediate();
		shadowOf(Looper.getMainLooper()).idle();

		String[] values = awaitQueued(21).getAsString(MASSaver.COLUMN_VALUES).split("\\|", -1);
		assertEquals("1", values[0]);
		// The chosen values are compared as a set, so their order in the comma list does not
		// matter.
		assertEquals(new HashSet<String>(Arrays.asList("1", "3")), new HashSet<String>(Arrays.asList(values[1].split(","))));
	}
}
