package com.galdaro.mas.android.library.v3.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galdaro.mas.android.library.v3.MASAppStateHelper;
import com.galdaro.mas.android.library.v3.ui.activity.MASWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the MAS library alone, without the app's start
public class GCMIntentServiceTest {

	public static class AppActivity extends Activity {
	}

	/** Posts the push and returns the intent its tap starts. */
	private Intent postPush(String payload) {
		GCMIntentService.INTENT_CLASS = AppActivity.class;
		GCMIntentService.ICON_RES_ID = android.R.drawable.star_on;
		GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("message", "Hello");
		push.putExtra("p", payload);
		service.onMessage(service, push);

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(nm).getAllNotifications();
		assertEquals(1, notifications.size());
		return shadowOf(notifications.get(0).contentIntent).getSavedIntent();
	}

	/** Opens the tapped intent's activity as the MAS app-state listener sees it. */
	private Intent tap(Intent tapIntent) throws InterruptedException {
		Activity activity = Robolectric.buildActivity(AppActivity.class, tapIntent).create().get();
		new MASAppStateHelper(null).onActivityStarted(activity);
		for (int i = 0; i < 50; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void urlPushOpensTheWebViewOnItsUrl() throws Exception {
		Intent tapIntent = postPush("{\"n\":5,\"t\":1,\"v\":\"{\\\"open_url\\\":\\\"http://127.0.0.1:8765/news\\\",\\\"open_url_mode\\\":0}\"}");
		assertEquals(AppActivity.class.getName(), tapIntent.getComponent().getClassName());

		Intent started = tap(tapIntent);
		assertEquals(MASWebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8765/news", started.getStringExtra(MASWebViewActivity.initBundle.WEB_URL));
	}

	@Test
	public void plainPushOnlyOpensTheApp() throws Exception {
		Intent tapIntent = postPush("{\"n\":6,\"t\":0}");
		assertEquals(AppActivity.class.getName(), tapIntent.getComponent().getClassName());
		assertEquals(6, tapIntent.getIntExtra(MASAppStateHelper.NOTIFICATION_SENDER_ID, 0));

		assertNull(tap(tapIntent));
	}
}
