/*
 * Drives the reader through the program's own flow. It downloads sample edition "1", binds
 * PlayMediaService and opens IPVDualPagerActivity, then pages to fixed positions to use the page
 * items there. Helpers advance the main looper clock, poll for slow work, tap past the double-tap
 * time, search the view tree and map page points to view pixels. The three tests cover buttons and
 * links with autoplay, media inline and full screen, and strip, overlay and dragged layer; each
 * ends by destroying its activity.
 */
package com.galdaro.visor.views.pageitems;

import static com.galdaro.visor.TestLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.TextureView;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.R;
import com.galdaro.visor.SampleEdition;
import com.galdaro.visor.TestLooper.Check;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.activities.IPVSlideShowFullScreen;
import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.activities.v14.VideoPlayerFullScreen14;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.flowmanager.FlowManager;
import com.galdaro.visor.flowmanager.IFlowManager;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.ObserverValue;
import com.galdaro.visor.services.PlayMediaService;
import com.galdaro.visor.views.PlaybakControlsView;
import com.galdaro.visor.views.ReaderJournal;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.adapters.PDFHorizontalPagerAdapter;
import com.galdaro.visor.views.adapters.PDFVerticalPagerAdapter;
import com.galdaro.visor.views.pageitems.audio.AudioView;
import com.galdaro.visor.views.pageitems.hotspot.ButtonView;
import com.galdaro.visor.views.pageitems.hotspot.TargetButtonView;
import com.galdaro.visor.views.pageitems.htmwidget.HtmWidgetView;
import com.galdaro.visor.views.pageitems.layer.ObjectView;
import com.galdaro.visor.views.pageitems.slideshow.IPVSlideShowView;
import com.galdaro.visor.views.pageitems.strip.StripView;
import com.galdaro.visor.views.pageitems.video.VideoControllerView;
import com.galdaro.visor.views.pageitems.video.VideoView14;
import com.galdaro.visor.views.verticalviewpager.VerticalViewPager;

import contentserver.ContentServer;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PageItemsTest {

	/** Downloads the sample edition "1" and opens it in the reader, from the program's own flow. */
	private static ActivityController<IPVDualPagerActivity> openReader() throws Exception {
		// The download fills this array with its final status; the returned key is then used to
		// look up the security version.
		final ObserverValue.Status[] end = new ObserverValue.Status[1];
		String key = SampleEdition.download(end, 40000);
		assertEquals(ObserverValue.Status.FINISHED_SUCCESS, end[0]);

		// Robolectric starts no service on bind, so the app's shadow is given the binder of a
		// set-up PlayMediaService to hand to the activity's bindService.
		shadowOf(VisorApp.getInstance()).setComponentNameAndServiceForBindService(new ComponentName(VisorApp.getInstance(), PlayMediaService.class),
				Robolectric.setupService(PlayMediaService.class).onBind(null));
		Intent intent = new Intent(VisorApp.getInstance(), IPVDualPagerActivity.class);
		// The reader needs the download's security version to open the locked PDFs.
		intent.putExtra("pdf_security_version", DBWrapper.getSecurityVersionFor(key));
		ActivityController<IPVDualPagerActivity> controller = Robolectric.buildActivity(IPVDualPagerActivity.class, intent).setup();
		idle(100);
		return controller;
	}

	/** Pages one position at a time, as a reader's swipes do, up to position. */
	private static ViewPagerPage goTo(ReaderJournal reader, int position) {
		// Steps one position at a time without animation and idles 100 ms after each, so the
		// adapter builds the pages next to each position reached.
		while (reader.getPager().getCurrentItem() != position) {
			reader.getPager().setCurrentItem(reader.getPager().getCurrentItem() + (position > reader.getPager().getCurrentItem() ? 1 : -1), false);
			idle(100);
		}
		// Each horizontal position holds a vertical pager; the page shown is the current item of
		// that vertical pager.
		VerticalViewPager vp = ((PDFHorizontalPagerAdapter) reader.getPager().getAdapter()).getViewPagerAt(reader.getPager().getCurrentItem());
		return (ViewPagerPage) ((PDFVerticalPagerAdapter) vp.getAdapter()).getPageAt(vp.getCurrentItem());
	}

	private static void idle(long millis) {
		// Advances the main looper's clock by millis and runs every task that falls due in that
		// time.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper (its clock too) until the check holds, at most 5 s of real time. */
	private static void waitFor(Check check) throws Exception {
		// The 5 s limit is real time, separate from the looper clock, which moves 20 ms a round;
		// the sleep gives worker threads time to run. On timeout it returns quietly and the
		// caller's asserts decide.
		long end = System.currentTimeMillis() + 5000;
		while (!check.ok() && System.currentTimeMillis() < end) {
			idle(20);
			Thread.sleep(20);
		}
	}

	/** A tap at (x, y) of the view, confirmed once the double-tap time has passed. */
	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		// 400 ms of looper time is past Android's default double-tap timeout of 300 ms, so the
		// single tap is confirmed.
		idle(400);
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V find(View root, Class<V> type) {
		if (type.isInstance(root)) {
			// The unchecked cast is backed by the isInstance check just above; the search is
			// depth-first, the root first, and returns null when nothing matches.
			return (V) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Where a point in iPad points of the page falls in the page view, from a view whose region is known. */
	private static float[] pagePoint(View known, int knownX, int knownY, int knownW, int x, int y) {
		// Uses the same scale for both axes: the known view's pixel width over its width in
		// points. For example, a 100 px view for 200 points gives 0.5, so a point 100 and 400
		// points past its corner lands 50 px right and 200 px down from it.
		float scale = known.getWidth() / (float) knownW;
		return new float[] { known.getLeft() + (x - knownX) * scale, known.getTop() + (y - knownY) * scale };
	}

	@Test
	public void buttonShowsTargetAndLinksOpenTheirPages() throws Exception {
		ActivityController<IPVDualPagerActivity> controller = openReader();
		IPVDualPagerActivity activity = controller.get();
		// Position 0 holds the button, web link, art link and page link used below.
		ViewPagerPage page = goTo(activity.reader, 0);

		// a button shows its target and, tapped again, hides it
		ButtonView button = find(page, ButtonView.class);
		tap(button, 5, 5);
		TargetButtonView target = find(page, TargetButtonView.class);
		assertNotNull(target);
		// the target's image loads on a loader thread, then it is shown with its effect
		waitFor(() -> target.getVisibility() == View.VISIBLE && target.getAlpha() == 1f);
		assertEquals(View.VISIBLE, target.getVisibility());
		assertEquals(1f, target.getAlpha(), 0.01f);
		tap(target, 5, 5);
		// Hiding may be done either by visibility or by fading to alpha 0.
		waitFor(() -> target.getVisibility() != View.VISIBLE || target.getAlpha() == 0f);
		assertTrue(target.getVisibility() != View.VISIBLE || target.getAlpha() == 0f);

		// a web link opens WebActivity with its url and its item id, and the page loads there
		WebLinkView webLink = find(page, WebLinkView.class);
		tap(webLink, 5, 5);
		// The shadow only records started activities, so WebActivity is built by hand from the
		// recorded intent.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:" + ContentServer.DEFAULT_PORT + "/web/index.html", web.getStringExtra(WebActivity.URI_WEB));
		assertEquals("14", web.getStringExtra(WebActivity.PAGE_ITEM_ID));
		WebActivity webActivity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		WebView webView = (WebView) webActivity.findViewById(R.id.weblink_webView);
		assertEquals(web.getStringExtra(WebActivity.URI_WEB), shadowOf(webView).getLastLoadedUrl());

		// an art link (page region without a view) opens its local article
		float[] art = pagePoint(webLink, 300, 400, 200, 400, 800);
		tap(page, art[0], art[1]);
		Intent artIntent = shadowOf(activity).getNextStartedActivity();
		assertTrue(artIntent.getBooleanExtra(WebActivity.FROM_ARTLINK, false));
		String artUrl = "file://" + VisorApp.getContext().getFullPathOutputFolder() + "art1.html";
		assertEquals(artUrl, artIntent.getStringExtra(WebActivity.URI_WEB));
		assertEquals("1", artIntent.getStringExtra(WebActivity.PAGE_ITEM_ID));
		webActivity = Robolectric.buildActivity(WebActivity.class, artIntent).setup().get();
		assertEquals(artUrl, shadowOf((WebView) webActivity.findViewById(R.id.weblink_webView)).getLastLoadedUrl());

		// a page link goes to its page (item 2, page 3)
		float[] link = pagePoint(webLink, 300, 400, 200, 140, 430);
		tap(page, link[0], link[1]);
		idle(100);
		// The page link jumps the horizontal pager straight to item 2; goTo then only fetches the
		// page shown there.
		assertEquals(2, activity.reader.getPager().getCurrentItem());
		ViewPagerPage linked = goTo(activity.reader, 2);
		assertEquals(3, linked.getPage().getId().intValue());
		// and the page reached starts its autoplay items: the slideshow pages after 3 s
		idle(3100);
		assertEquals(1, find(find(linked, IPVSlideShowView.class), ViewPager.class).getCurrentItem());
		controller.pause().stop().destroy();
	}

	@Test
	public void mediaPlaysInlineAndFullScreen() throws Exception {
		// Every media source reports 4000 ms, so half the seek bar means 2000 ms and 4100 ms of
		// idle reaches the end of the video.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		ActivityController<IPVDualPagerActivity> controller = openReader();
		IPVDualPagerActivity activity = controller.get();
		ViewPagerPage page = goTo(activity.reader, 2);
		String folder = VisorApp.getContext().getFullPathOutputFolder();

		// the HTML widget (autoplay) loads its local page
		idle(200);
		// The widget is an autoplay item, so after 200 ms its WebView has loaded the page from the
		// edition folder.
		WebView widget = find(find(page, HtmWidgetView.class), WebView.class);
		assertEquals("file://" + folder + "widget.html", shadowOf(widget).getLastLoadedUrl());

		// the slideshow (autoplay every 3 s) pages inline; a tap opens it full screen, where it pages too
		IPVSlideShowView slideShow = find(page, IPVSlideShowView.class);
		ViewPager inline = find(slideShow, ViewPager.class);
		assertEquals(0, inline.getCurrentItem());
		idle(3100);
		assertEquals(1, inline.getCurrentItem());
		tap(slideShow, 10, 10);
		Intent full = shadowOf(activity).getNextStartedActivity();
		assertEquals(IPVSlideShowFullScreen.class.getName(), full.getComponent().getClassName());
		IPVSlideShowFullScreen slideActivity = Robolectric.buildActivity(IPVSlideShowFullScreen.class, full).setup().get();
		ViewPager fullPager = find(slideActivity.getWindow().getDecorView(), ViewPager.class);
		assertEquals(0, fullPager.getCurrentItem());
		// arrowScroll returns true only when it moved, here one slide to the right.
		assertTrue(fullPager.arrowScroll(View.FOCUS_RIGHT));
		idle(500);
		assertEquals(1, fullPager.getCurrentItem());

		// audio plays through PlayMediaService with its controls; the seek bar seeks in the track
		PlayMediaService service = IPVDualPagerActivity.mMediaService;
		tap(find(page, AudioView.class), 5, 5);
		idle(100);
		assertTrue(service.isPlaying());
		assertFalse(service.isPlayingVideo());
		PlaybakControlsView controls = find(activity.reader, PlaybakControlsView.class);
		SeekBar seekBar = controls.findViewById(R.id.audio_progress_seekbar);
		// the user drags the bar to its middle
		seekBar.setProgress(50);
		// setProgress alone is not reported as a user change, so the listener is called with
		// fromUser true, as a drag would do.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
		idle(10);
		assertEquals(2000, service.getCurrentPosition(), 100);

		// the video plays inline (stopping the audio), then full screen, and returns playing
		VideoView14 video = find(page, VideoView14.class);
		tap(video, 5, 5);
		idle(100);
		assertTrue(service.isPlaying());
		assertTrue(service.isPlayingVideo());
		// Starting the video removes the audio controls from the reader.
		assertNull(find(activity.reader, PlaybakControlsView.class));
		VideoControllerView videoControls = find(video, VideoControllerView.class);
		// The controller's third child starts the full-screen player for a result.
		videoControls.getChildAt(2).performClick();
		ShadowActivity.IntentForResult fullVideo = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(VideoPlayerFullScreen14.class.getName(), fullVideo.intent.getComponent().getClassName());
		ActivityController<VideoPlayerFullScreen14> fullController = Robolectric.buildActivity(VideoPlayerFullScreen14.class, fullVideo.intent).setup();
		TextureView texture = (TextureView) fullController.get().findViewById(R.id.activity_video_player_fullscreen_14_textureView);
		// Robolectric never creates a surface, so the listener is called by hand with a 100x100
		// texture so the player can attach to it.
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
		idle(100);
		assertTrue(service.isPlaying());
		fullController.get().onBackPressed();
		idle(100);
		// The result is delivered by hand, using the intent the full-screen activity set before
		// going back, as the framework would after it finishes.
		shadowOf(activity).receiveResult(fullVideo.intent, Activity.RESULT_OK, shadowOf(fullController.get()).getResultIntent());
		idle(100);
		assertTrue(service.isPlaying());
		assertTrue(service.isPlayingVideo());
		// at its end the inline video goes back to its poster
		idle(4100);
		assertFalse(service.isPlaying());
		assertEquals(View.INVISIBLE, find(video, TextureView.class).getVisibility());
		controller.pause().stop().destroy();
	}

	@Test
	public void stripAndLayerMoveAndOverlayShowsAndHides() throws Exception {
		ActivityController<IPVDualPagerActivity> controller = openReader();
		IPVDualPagerActivity activity = controller.get();
		ViewPagerPage page = goTo(activity.reader, 3);

		// the strip moves by itself
		StripView strip = find(page, StripView.class);
		float stripX = strip.getX();
		// 500 ms of looper time is enough for the strip's own motion to change its x.
		idle(500);
		assertTrue(strip.getX() != stripX);

		// the overlay shows (dissolve), a tap on free space hides it and another shows it again
		ObjectView overlay = find(page, ObjectView.class);
		// 600 ms lets the dissolve finish before the alpha is checked.
		idle(600);
		assertEquals(1f, overlay.getAlpha(), 0.01f);
		EmbededView embeded = find(page, EmbededView.class);
		// EmbededView covers page points from x 40, y 300 with width 400, which maps page point
		// (730, 960) into the page view.
		float[] free = pagePoint(embeded, 40, 300, 400, 730, 960);
		tap(page, free[0], free[1]);
		idle(600);
		assertEquals(0f, overlay.getAlpha(), 0.01f);
		tap(page, free[0], free[1]);
		idle(600);
		assertEquals(1f, overlay.getAlpha(), 0.01f);

		// the movable layer follows a drag
		float x = overlay.getX();
		float y = overlay.getY();
		long t = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Four moves 20 ms apart, each 10 px right and 5 px down; with the UP at (50, 30) the
		// pointer has moved 40 px right and 20 px down in all.
		for (int i = 1; i <= 4; i++) {
			overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 10, 10 + i * 5, 0));
		}
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 30, 0));
		idle(100);
		// The layer must move by the same 40 and 20 px as the pointer, within 2 px.
		assertEquals(x + 40, overlay.getX(), 2);
		assertEquals(y + 20, overlay.getY(), 2);
		controller.pause().stop().destroy();
	}
}
