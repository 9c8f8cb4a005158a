package com.galdaro.visor.views.pageitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.flowmanager.FlowManager;
import com.galdaro.visor.flowmanager.IFlowManager;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.ObserverValue;
import com.galdaro.visor.services.PlayMediaService;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ReaderJournal;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.adapters.PDFHorizontalPagerAdapter;
import com.galdaro.visor.views.adapters.PDFVerticalPagerAdapter;
import com.galdaro.visor.views.verticalviewpager.VerticalViewPager;

import contentserver.ContentServer;

import java.time.Duration;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PageItemsTest {

	private static void idleUntil(long millis, Check check) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.ok() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private interface Check {
		boolean ok() throws Exception;
	}

	/** Downloads the sample edition "1" and opens it in the reader, from the program's own flow. */
	private static ActivityController<IPVDualPagerActivity> openReader() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		FlowManager manager = VisorApp.getInstance().manager;
		final Object[] result = new Object[1];
		IFlowManager.AdapterFlowManagerCallback cb = new IFlowManager.AdapterFlowManagerCallback() {
			@Override
			public void onError(Throwable exception) {
				result[0] = exception;
			}

			@Override
			public void onSuccess() {
				result[0] = Boolean.TRUE;
			}
		};
		manager.init(cb);
		idleUntil(10000, () -> result[0] != null);
		result[0] = null;
		manager.getPublicationsForTPU("diario", cb);
		idleUntil(10000, () -> result[0] != null);
		manager.setIdDummySelected("1");
		final String key = VisorApp.getContext().getUniqueKeyOfCurrentDummy();
		final ObserverValue.Status[] end = new ObserverValue.Status[1];
		ProgressiveDownload.getInstance().addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				ObserverValue value = (ObserverValue) arg;
				if (key.equals(value.getId()) && value.getStatus() == ObserverValue.Status.FINISHED_SUCCESS) {
					end[0] = value.getStatus();
				}
			}
		});
		manager.getIssueItemsForDummy("1", false, cb);
		idleUntil(20000, () -> end[0] != null);
		assertNotNull(end[0]);

		shadowOf(VisorApp.getInstance()).setComponentNameAndServiceForBindService(new ComponentName(VisorApp.getInstance(), PlayMediaService.class),
				Robolectric.setupService(PlayMediaService.class).onBind(null));
		Intent intent = new Intent(VisorApp.getInstance(), IPVDualPagerActivity.class);
		intent.putExtra("pdf_security_version", DBWrapper.getSecurityVersionFor(key));
		ActivityController<IPVDualPagerActivity> controller = Robolectric.buildActivity(IPVDualPagerActivity.class, intent).setup();
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		return controller;
	}

	private static ViewPagerPage goTo(ReaderJournal reader, int position) {
		reader.getPager().setCurrentItem(position, false);
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		VerticalViewPager vp = ((PDFHorizontalPagerAdapter) reader.getPager().getAdapter()).getViewPagerAt(reader.getPager().getCurrentItem());
		return (ViewPagerPage) ((PDFVerticalPagerAdapter) vp.getAdapter()).getPageAt(vp.getCurrentItem());
	}

	private static void dump(View v, String indent) {
		System.out.println(indent + v.getClass().getSimpleName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}

	@Test
	public void explore() throws Exception {
		ActivityController<IPVDualPagerActivity> controller = openReader();
		ReaderJournal reader = controller.get().reader;
		for (int i = 0; i < 4; i++) {
			ViewPagerPage page = goTo(reader, i);
			System.out.println("PAGE " + page.getPage().getId());
			dump(page, "");
		}
	}
}
